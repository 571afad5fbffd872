%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
% Config connect file for DynamicReverseEngine
% Rule used syntax ProLog
%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
connect(
  user('SCOTT'),
  passw('TIGER'),
  url('jdbc:orastandin:./db/ontobase')
).

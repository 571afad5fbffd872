%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
% Working theory of DynamicReverseEngine (package Graph, read by fPathPL)
% Rule used syntax ProLog (tuProlog)
% path0(N1,N2,Edges) writes to the file tmp_pl/1 names a fact t(Nodes,Length)
% for each path from N1 to N2 along Edges (edge(To,From), either way), then hlt(1).
% ul marks with p/1 the nodes of all those paths, ulmin those of the shortest.
%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

tmp_pl('DynamicReverseEngine_getPaths.tmp').

path0(N1,N2,Edges) :-
    tmp_pl(File), tell(File),
    ( path(N1,N2,Edges,[N1],Nodes), length(Nodes,L),
      write(t(Nodes,L)), put('.'), nl, fail
    ; true ),
    write(hlt(1)), put('.'), nl, told.

path(N,N,_,Visited,Nodes) :- !, reverse(Visited,Nodes).
path(A,B,Edges,Visited,Nodes) :-
    linked(A,C,Edges), \+ member(C,Visited),
    path(C,B,Edges,[C|Visited],Nodes).

linked(A,C,Edges) :- member(edge(A,C),Edges).
linked(A,C,Edges) :- member(edge(C,A),Edges).

ul :- retractall(p(_)), mark(_).

ulmin :- retractall(p(_)), t(_,L), \+ (t(_,L1), L1 < L), !, mark(L).
ulmin.

mark(L) :- t(Nodes,L), member(X,Nodes), \+ p(X), assert(p(X)), fail.
mark(_).

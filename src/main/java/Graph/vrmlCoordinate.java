/*
 * Plain holder of three x, y, z double triples: Box, SphD and SphM.
 */
package Graph;

class vrmlCoordinate
{
  double xBox, yBox, zBox;
  double xSphD, ySphD, zSphD;
  double xSphM, ySphM, zSphM;
}

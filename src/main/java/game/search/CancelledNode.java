/*
 * Marker node with the lowest byte value, returned up the tree when a search is interrupted.
 */
package game.search;

public class CancelledNode extends Node
{
  public CancelledNode()
  {
    super((byte)-128);
  }
}

/*
 * Base search-tree node holding a byte value. It has no children, chooses no move (-1) and returns
 * itself from expand, and subclasses override these.
 */
package game.search;

import com.calnozo.lineup.game.data.BoardAnalyser;

import java.util.Random;

public class Node {
  public byte value;

  public Node(byte value) {
    this.value = value;
  }

  public Node getChild(int i) {
    return null;
  }

  public int chooseMove(Random rnd, int turn, BoardAnalyser game, short[] tokens) {
    return -1;
  }

  public Node expand(BoardAnalyser game, short[] tokens, int turn, int depth, int limitDepth, ProgressListener listener)
  {
    return this;
  }
}

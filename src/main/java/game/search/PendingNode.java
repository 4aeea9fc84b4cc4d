package game.search;

import com.calnozo.lineup.game.data.BoardAnalyser;
import com.calnozo.lineup.game.data.Column;
import com.calnozo.lineup.game.data.OutcomeData;

/**
 * Unexpanded position. Expanding it builds a fresh MoveNode, skipping excludedColumn.
 */
public class PendingNode extends Node
{
  public byte excludedColumn;

  // expand this node to a given depth using recursion
  
  public Node expand(BoardAnalyser analyser, short[] tokens, int turn, int depth, int limitDepth, ProgressListener progress)
  {  
    if(depth < 0)
      return this;

    int w = tokens.length;
    
    int nextDepth = depth - 1;
    int nextTurn = turn ^ 1;
    int moveCount = analyser.popOut ? w * 2 : w;
    int h = analyser.slotsPerColumn;

    int l = analyser.firstColumn;
    int r = analyser.lastColumn;
   
    Node[] children = new Node[moveCount];
    
    int maxVal = Integer.MIN_VALUE;
    int ex = excludedColumn;
    
    // TRUE skips non-ending pops outright when this call is more than one level below limitDepth.
    // Null defers that choice to the first such pop.
    Boolean rewindable = limitDepth - depth > 1 ? Boolean.TRUE : null;
    
    Node winningChild = null;
    
    for(int m = 0; m < moveCount; m++)
    {
      
      if(progress != null)
       progress.updateProgress(100 * m / moveCount);

      if(Thread.currentThread().isInterrupted()) // cancel search immediately
      {
        return new CancelledNode();
      }
      
      int c = m < w ? m : m - w;
      
      if(c == ex || c < l || c > r)
      {
        children[m] = null;
        continue;
      }
       
      // create child node by basic rules
  
      short columnData = tokens[c];
      int newColumnData = m < w ? Column.appendToken(columnData, h, turn)
        : Column.popToken(columnData, turn);
    
      if(newColumnData < 0) // prune this branch if the move is not possible
      {
        children[m] = null;
        continue;
      }
    
      tokens[c] = (short)newColumnData;
    
      // For a drop, the pre-drop token count is the slot of the new token. A pop passes -1.
      OutcomeData outcome = analyser.analyseBoard(turn, tokens, c, m >= w ? -1 : Column.getTokenCount(columnData));
  
      Node child;
      int val;
      
      if(outcome != null)
      {
        // if game ends after this turn, evaluate move
    
        child = new OutcomeNode(turn, outcome, winningChild);
        val = child.value;

        // Remembered so that a later winning sibling can raise both nodes to 124.
        if(val > 0)
          winningChild = child;
      }
      else
      {
        if(m >= w)
        {
          // skip pop moves that end nothing when far from the depth limit,
          // otherwise once a move valued 0 or more has been found
          
          if(rewindable == null)
            rewindable = maxVal >= 0;

          if(rewindable)
          {
            tokens[c] = (short)columnData;
            continue;
          }
        }

        // if game could continue, check sub-branches recursively
        // ...but not if we have a winning child
    
      	child = new PendingNode(-1);

        // Once a winning move exists, later continuations stay unexpanded with value 0.
        if(winningChild == null)
          child = child.expand(analyser, tokens, nextTurn, nextDepth, limitDepth, null);
        
        if(child instanceof CancelledNode) // cancel search immediately
          return child;
      }

      tokens[c] = (short)columnData;
       
      if(maxVal < child.value) // use highest value found in children

        maxVal = child.value;
    
      children[m] = child;
    }
    
    if(progress != null)
      progress.updateProgress(100);

    // move values beyond +/-4 four steps towards zero,
    // then negate for the opponent's point of view
    
    int maxSign = maxVal > 0 ? 1 : -1;
    int maxVal2 = maxVal * maxSign;
    int maxVal3 = maxVal2 > 4 ? (maxVal2 -4) * maxSign : maxVal;
  
    // Same value transform as MoveNode.expand. For example, a best child of -120 yields 116.
    return new MoveNode(children, (byte)-maxVal3);
  }

  
  // construct an unexpanded node that skips the given column (-1 for none)
  
  public PendingNode(int excludedColumn)
  {
    super((byte)0);
    this.excludedColumn = (byte)excludedColumn;
  }

}

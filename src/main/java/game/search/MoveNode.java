/*
 * Expanded search-tree node holding one child per move: indices below the column count are drops,
 * and the rest are pops from column index minus width. expand deepens undecided children in place:
 * it applies each move to the shared token array, recurses, then restores the array. It stores the
 * negated, shrunk best child value as this node's value. chooseMove picks at random among the
 * top-valued children; on an empty board it only offers centre columns, and among ties it prefers
 * pops or drops next to occupied columns. A thread interrupt yields a CancelledNode, which callers
 * pass upward.
 */
package game.search;

import com.calnozo.lineup.game.data.BoardAnalyser;
import com.calnozo.lineup.game.data.Column;

import java.util.Random;

public class MoveNode extends Node
{
  /**
   * A null entry marks a move that is impossible, outside the playable columns or pruned.
   */
  public Node[] children;

  
  // for computer player - pick among the highest-ranked moves
  
  public int chooseMove(Random rnd, int turn, BoardAnalyser game, short[] tokens)
  {
    int w = tokens.length;
    int l = game.firstColumn;
    int r = game.lastColumn;
    
    int tokenCount = 0;
    for(short columnData: tokens)
      tokenCount += Column.getTokenCount(columnData);
    
    int[] choices;
    int choiceCount = 0;
    
    // Value plays no part here: only existing drop moves nearest the centre are kept. E.g. with 6
    // columns the centre is 3, and only column 3 has distance 0.
    if(tokenCount <= 0) // allow initial move only in center
    {
      choices = new int[w];
      int center = w / 2;
      int centerDist = Integer.MAX_VALUE;
     
      for(int m = l; m <= r; m++)
      {
        if(children[m] != null)
        {
          int dist = Math.abs(m - center);
          
          if(centerDist >= dist)
          {
            if(centerDist > dist)
            {
              centerDist = dist;
              choiceCount = 0;
            }
            
            choices[choiceCount++] = m;
          }
        }
      }
      
    }
    else // other moves depend on value
    {
      int maxVal = -128;
      choices = new int[children.length];
      
      // The empty-column bonus applies with chance 1/2, or 2/3 when game.popOut is set.
      int sign = rnd.nextInt(game.popOut ? 3 : 2) > 0 ? 1 : 0;
      
      for(int m = 0; m < children.length; m++)
      {
        Node child = children[m];
        
        if(child != null)
        {
          int col = m >= w ? m - w : m;
          if(col >= l && col <= r)
          {
            // randomly favour drops into empty columns
            
            int val = child.value;
            // The +1 bonus counts only for drops (m < w) into columns with no tokens, so such a
            // drop beats an equal-valued move.
            if(sign > 0 && m < w && Column.getTokenCount(tokens[m]) <= 0)
              val = (byte)(val + 1);
              
            // Every move sharing the best value is kept, and a strictly higher value restarts the
            // list; e.g. values 2, 3, 3 leave the two 3-valued moves.
            if(maxVal <= val)
            {
              if(maxVal < val)
              {
                maxVal = val;
                choiceCount = 0;
              }
              
              choices[choiceCount++] = m;
            }
          }
        }  
      }
    }
    
    // among several choices, prefer pop moves and drops next to occupied columns
    
    if(choiceCount <= 0)
      return -1;
    
    if(choiceCount > 1)
    {
      boolean isCircular = game.getIsCircular(); 
      int[] neighbourChoices = new int[choiceCount];
      int neighbourCount = 0;
      
      for(int m = 0; m < choiceCount; m++)
      {
        int c = choices[m];
        boolean hasOccupiedNeighbour = false;
        
        // Pops (c >= w) always count as preferred. Drops need an occupied column at c - 1 or c +
        // 1, and the edges wrap only on a circular board.
        if(c < w)
        {
          for(int i = -1; i <= 1; i += 2)
          {
            int n = c + i;
            
            if(n < 0)
            {
              if(isCircular)
                n = w - 1;
              else
                continue;
            }
            else if(n >= w)
            {
              if(isCircular)
                n = 0;
              else
                continue;
            }
            
            
            if(Column.getTokenCount(tokens[n]) > 0)
            {
              hasOccupiedNeighbour = true;
              break;
            }
          }
        }
        else
        {
          hasOccupiedNeighbour = true;
        }  
        
        if(hasOccupiedNeighbour)
        {
          neighbourChoices[neighbourCount++] = c;
        }
      }
      
      // If no choice qualifies, the full tied list is kept.
      if(neighbourCount > 0)
      {
        choices = neighbourChoices;
        choiceCount = neighbourCount;
      }
    }
    
    return choices[rnd.nextInt(choiceCount)];
  }


  // expand this node to a given depth using recursion
  
  public Node expand(BoardAnalyser analyser, short[] tokens, int turn, int depth, int limitDepth, ProgressListener progress)
  {
    // A negative depth leaves the node unexpanded with its current value.
    if(depth < 0)
      return this;

    int w = tokens.length;
    
    int nextDepth = depth - 1;
    int nextTurn = turn ^ 1;
    int moveCount = analyser.popOut ? w * 2 : w;
    int h = analyser.slotsPerColumn;

    int l = analyser.firstColumn;
    int r = analyser.lastColumn;
    
    int maxVal = Integer.MIN_VALUE;
    
    for(int m = 0; m < moveCount; m++)
    {
      
      if(progress != null)
       progress.updateProgress(100 * m / moveCount);
       
      if(Thread.currentThread().isInterrupted()) // cancel search immediately
      {
        return new CancelledNode();
      }
    
      Node child = children[m];
      
      if(child != null)
      {
        int val = child.value;
        // Only children that are not game ends, with values in -4..4, are searched deeper; values
        // outside this band are treated as decided and are not searched again.
        if(!(child instanceof OutcomeNode) && nextDepth >= 0 && val >= -4 && val <= 4)
      
        {
          int c = m < w ? m : m - w;
          
          // Pruned children are set to null, so later expansions skip them.
          if(c < l || c > r) // prune columns outside the playable range
          {
            children[m] = null;
            continue;
          }
         
          short columnData = tokens[c];
          int newColumnData = m < w ? Column.appendToken(columnData, h, turn)
            : Column.popToken(columnData, turn);
          
          // prune this branch if the move is not possible
          
          if(newColumnData < 0)
          {
            children[m] = null;
            continue;
          }
          
          // descend recursively from this point
        
          tokens[c] = (short)newColumnData;
          // The move was applied to tokens before this call and the column is restored right
          // after, so the shared array is unchanged when expand returns.
          child = child.expand(analyser, tokens, nextTurn, nextDepth, limitDepth, null);
          tokens[c] = (short)columnData;
        
          if(Thread.currentThread().isInterrupted())
            return new CancelledNode();
          
          children[m] = child;
          val = child.value;
        }
        
        // A CancelledNode from a deeper level is returned straight up.
        if(child instanceof CancelledNode)
          return child;
        
        if(maxVal < val)
          maxVal = val;
      }
    }
    
    if(progress != null)
      progress.updateProgress(100);
    
    // move values beyond +/-4 four steps towards zero,
    // then negate for the opponent's point of view
    
    int maxSign = maxVal > 0 ? 1 : -1;
    // Examples: a best child of 124 gives -120 as this node's value, 3 gives -3, and -10 gives 6.
    int maxVal2 = maxVal * maxSign;
    int maxVal3 = maxVal2 > 4 ? (maxVal2 -4) * maxSign : maxVal;
    
    value = (byte)-(maxVal3);
    
    return this;
  }
  
  
  // construct move node from child branches
  
  public MoveNode(Node[] children, byte value)
  {
    super(value);
    this.children = children;
  }

  public Node getChild(int m)
  {
    return children[m];
  }
  
}

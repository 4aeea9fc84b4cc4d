/*
 * Leaf for a move that ends the game: its value is 120 if the mover wins, -120 if the other player
 * wins and 0 otherwise. The outcome is also packed into one int.
 */
package game.search;

import com.calnozo.lineup.game.data.OutcomeData;

public class OutcomeNode extends Node
{
  public int packedMove;
  
  public OutcomeNode(int turn, OutcomeData outcome, Node winningChild)
  {
    super((byte)0);
    
    int winner = outcome.winner;
    
    if(winner >= 0)
    {
      if(winner == turn)
      {
        value = 120;
        
        // raise the earlier winning sibling and this node alike
        
        if(winningChild != null)
        {
          byte winValue = 124;
          winningChild.value = winValue;
          value = winValue;
        }
      }
      else
      {
        value = -120;
      }
    }

    int packed = outcome.fromColumn;
    packed |= outcome.fromSlot << 4;
    packed |= outcome.stepColumn << 8;
    // The fields are shifted to bits 0, 4, 8, 9 and 11; the step slot and the winner get one
    // added, so -1 packs as 0.
    packed |= (outcome.stepSlot+1) << 9;
    packed |= (winner+1) << 11;
    
    packedMove = packed;
  }  
}

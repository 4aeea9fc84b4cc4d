package game.search;

import app.lineup.settings.BoardSize;
import app.lineup.settings.FlavourSettings;
import app.lineup.settings.Variant;

import com.calnozo.lineup.game.data.BoardAnalyser;
import com.calnozo.lineup.game.data.Column;
import com.calnozo.lineup.game.data.OutcomeData;

import java.util.Random;

public class SearchContext
{
  public Variant variant;
  
  public BoardAnalyser analyser;

  public Random random;
  
  public short[] tokens; // table of columns
  
  public boolean popOut;

  public int width;
  public int height;
  
  // current position in search tree
  
  public Node cachedNode;
  
  
  // check a move choice and advance the current search node

  public final OutcomeData analyseMove(int turn, int move)
  {
    // Follows the played move in the cached tree. A pop is index width plus column.
    cachedNode = cachedNode.getChild(move);
    
    if(cachedNode == null)
    {
      // no pre-analysed continuation exists,
      // so analyse the board directly
      
      int column = move;
      // -1 marks a pop. For a drop, tokens must already hold the move, because the new token is
      // the column's last.
      int slot = -1;
    
      if(column >= width)
      {
        column -= width;
      }
      else
      {
        short columnData = tokens[column];
        slot = Column.getTokenCount(columnData) - 1;
      }
    
      OutcomeData outcome = analyser.analyseBoard(turn, tokens, column, slot);
      // A fresh PendingNode lets later searches expand from this position.
      cachedNode = outcome == null ? new PendingNode(-1)
        : new OutcomeNode(turn, outcome, null);
    }
  
    // Only a finished game returns outcome data. Null means play continues.
    if(cachedNode instanceof OutcomeNode)
      return OutcomeData.fromPacked(((OutcomeNode)cachedNode).packedMove);
    
    return null;
  }

  
  // populate context object with reusable members

  public SearchContext(FlavourSettings preset)
  {
    // store settings for the selected board size
    BoardSize boardSize = preset.boardSize;
    this.width = boardSize.columns;
    this.height = boardSize.slots;
    
    variant = preset.currentVariant();
    popOut = preset.popOut;
    
    random = new Random();
    
    // prepare instance for applying token-placement rules

    analyser = new BoardAnalyser(preset);

    // One packed short per column.
    tokens = new short[width];
  }


  public static class Choice {
    public int column;
    public boolean popout;
  }
}

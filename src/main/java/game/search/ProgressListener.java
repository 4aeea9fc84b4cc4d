/*
 * Receives search progress as a percentage from 0 to 100.
 */
package game.search;

public interface ProgressListener
{
  public void updateProgress(int p);
}

/*
 * Click listener that, while the overlay accepts input, turns input off and fades the clicked
 * target out, so later clicks do nothing.
 */
package app.ui.outcome;

import android.view.View;

// hides the result view when it is clicked

public class ClickHandler implements View.OnClickListener {
  public final ResultOverlay owner;
  public final View target;

  @Override
  public void onClick(View button) {
    ResultOverlay outer = owner;

    if(outer.inputEnabled) {
      outer.inputEnabled = false;
      outer.fadeView(target, false);
    }
  }

  public ClickHandler(ResultOverlay owner, View target) {
    this.owner = owner;
    this.target = target;
  }
}

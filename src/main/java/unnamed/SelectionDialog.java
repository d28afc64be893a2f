/*
 * Builds a form with either a radio group or a check list over the items' toString texts.
 * getSelection shows the form and polls every 50 ms until handleEvent, called on the UI side, sets
 * result. OK gives the chosen items and Cancel gives an empty array. result is volatile so that
 * the polling thread sees the value set from the other side.
 */
package unnamed;

/**
 * MIDP implementation of the selection dialog
 */
public final class SelectionDialog implements EventHandler {

  /**
   * Filled on OK with the item positions that go with the returned objects.
   */
  public int[] selectedIndices;

  private FormScreen dialog;
  private CheckList multiChoice;
  private RadioButtonGroup singleChoice;
  private Object[] items;
  private volatile Object[] result;
  private int multiSelect;

  public SelectionDialog(int multi, Object[] items, String title) {

    this(multi, items, null, title);
  }

  public SelectionDialog(int multi, Object[] items, Object[] preSelect,
                       String title) {

    WidgetFactory f = Services.getWidgetFactory();
    dialog = f.createForm(title);
    multiChoice = f.createCheckList("");
    singleChoice = f.createRadioButtonGroup("");
    // With the back command removed, OK and Cancel are the only ways to close the form.
    dialog.removeBackCommand();
    dialog.addCommand(f.createCommand("OK", 1));
    dialog.addCommand(f.createCommand("Cancel", 2));
    dialog.setListener(this);
    // mode 0 is single selection, anything else multiple selection
    if (multi == 0)
      dialog.appendItem(singleChoice);
    else
      dialog.appendItem(multiChoice);
    this.items = items;
    this.multiSelect = multi;
    for (int i = 0; i  < items.length; i++) {
      if (multi == 0) {
        singleChoice.append(items[i].toString());
      } else {
        multiChoice.append(items[i].toString());
      }
      // Pre-selection compares each item's text with the preSelect entries. In single mode, a
      // later match replaces an earlier one.
      for (int ix = 0; preSelect != null && ix < preSelect.length; ix++) {
        if (items[i].toString().equals(preSelect[ix])) {
          if (multi == 0)
            singleChoice.select(i);
          else
            multiChoice.setSelected(i, true);
        }
      }
    }
    return;
  }

  /*
   * Waits for GUI to return a selection
   */
  public final Object[] getSelection() {

    // Cleared before showing, so a value from an earlier call cannot end the wait.
    result = null;
    dialog.show();
    // Blocks the calling thread. Calling this on the UI thread would stop handleEvent from
    // running, and result would never be set.
    while (result == null) {
      try {
        Thread.sleep(50);
      } catch (Exception ex) {}
    }
    return result;
  }

  /*
   * Handle events in UI
   */
  public final void handleEvent(CommandEvent event) {

    LabelledItem cmd;

    cmd = event.getCommand();
    if (cmd.getLabel().equals("OK")) {

      if (multiSelect != 0) {
        int n = 0;
        // The first pass counts the checked items so the arrays can be sized exactly. The second
        // pass fills them in item order.
        for (int i = 0; i < items.length; i++)
          if (multiChoice.isSelected(i))
            n++;
        Object[] selected = new Object[n];
        selectedIndices = new int[n];
        int rn = 0;
        for (int i = 0; i < items.length; i++) {
          if (multiChoice.isSelected(i)) {
            selected[rn] = items[i];
            selectedIndices[rn] = i;
            rn++;
          }
        }
        // Set once filled, so getSelection never returns a half-filled array.
        result = selected;
      } else {
        selectedIndices = new int[1];
        selectedIndices[0] = singleChoice.getSelectedIndex();
        // With no selection an error is shown and the dialog is not hidden; result stays unset,
        // so getSelection keeps waiting.
        if (selectedIndices[0] < 0) {
          Dialogs.showError("You must select something...");
          return;
        }
        // The single choice is wrapped in a one-element array, so callers handle both modes the
        // same way.
        result = new Object[] { items[selectedIndices[0]] };
      }
      dialog.hide();
    }
    if (cmd.getLabel().equals("Cancel")) {
      // An empty array, not null, ends the wait and means nothing was chosen.
      result = new Object[0];
      dialog.hide();
    }
    return;
  }
}

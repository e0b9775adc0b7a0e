/*
 * Undo by snapshot: execute keeps the state object from getState and returns true, and undo passes
 * that same object back to setState.
 */
package blueprint.command;

import org.json.JSONObject;

public abstract class StateCommand extends Command
{
  JSONObject savedState;

  @Override
  public boolean execute( BlueprintCallbacks callbacks )
  {
    savedState = callbacks.getState();
    return true;
  }

  @Override
  public void undo( BlueprintCallbacks callbacks )
  {
    callbacks.setState( savedState );
  }
}

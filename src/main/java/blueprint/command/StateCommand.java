package blueprint.command;

import org.a.i;

/**
 * Undo restores the state captured by the most recent execute call.
 */
public abstract class StateCommand extends Command
{
  i savedState;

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

/*
 * Base for undoable editor actions: execute reports success, undo reverses it, and the description
 * doubles as toString.
 */
package blueprint.command;

public abstract class Command {

	public abstract boolean execute( BlueprintCallbacks context );

	public abstract void undo( BlueprintCallbacks context );

	public abstract String getDescription();

	@Override
	public String toString() {
		return getDescription();
	}


}

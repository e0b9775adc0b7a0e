/*
 * Keeps an undo/redo list in which index counts the commands currently applied: entries below
 * index can be undone, and entries from index up can be redone. Failures are printed rather than
 * thrown, and index moves only when the command's call returns normally.
 */
package blueprint.model;

import blueprint.command.BlueprintCallbacks;
import blueprint.command.Command;

import java.util.ArrayList;

public class CommandHistory {

	public static CommandHistory instance;

	private BlueprintCallbacks context;

	private ArrayList commands = new ArrayList();

	private int index = 0;

	public CommandHistory( BlueprintCallbacks context ) {
		this.context = context;
	}

	public void execute( Command command )  {
		try {
			// A false result records nothing and leaves the redo tail in place.
			if ( !command.execute( context ) ) return;
			// Only a command that ran without throwing and succeeded drops the redo tail and is recorded.
			commands.subList( index, commands.size() ).clear();
			commands.add( command );
			index++;

		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public boolean canUndo() {
		if ( index > 0 ) {
			return true;
		}

		return false;
	}

	public Command peekUndo() {
		return index > 0 ? (Command)commands.get( index - 1 ) : null;
	}

	public boolean canRedo() {
		if ( index < commands.size() ) {
			return true;
		}

		return false;
	}

	public Command peekRedo() {
		return index < commands.size() ? (Command)commands.get( index ) : null;
	}

	public void undo() {
		try {
			// With nothing to undo, peekUndo gives null; the resulting exception is caught and
			// printed, and index stays put.
			peekUndo().undo( context );
			index--;

		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void redo() {
		try {
			// Redo ignores the boolean that execute returns and advances anyway.
			peekRedo().execute( context );
			index++;

		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public void clear() {
		commands.clear();
		index = 0;
	}

}

/*
 * Builds a fixed command line for an external renderer executable, runs it as a child process and
 * blocks until it exits, returning the exit code. render passes its arguments straight to
 * runProcess. Apart from the model argument, the output path, the step and the size choice, every
 * flag is constant. The child's console output appears in this process's console.
 */
package blueprint.snapshot;

import java.nio.file.Path;

/** Renders a step of a model to an image file by running an external renderer process. */
public class SnapshotRunner {
	private Path executable;

	public SnapshotRunner(Path executable) {
		this.executable = executable;
	}

	public int render(Path modelPath, Path outputPath, int step, String subModel, boolean large) {
		return runProcess(modelPath, outputPath, step, subModel, large);
	}

	private int runProcess(Path modelPath, Path outputPath, int step, String subModel, boolean large) {
		try {
			// A submodel is given by appending it after a colon, so path p with subModel s becomes
			// p:s. The large flag picks a model size of 1200 instead of 800.
			ProcessBuilder pb = new ProcessBuilder(executable.toString(),
					modelPath.toString()  + (subModel == null? "": ":" + subModel),
					"-SaveSnapshot=" + outputPath.toString(),
					"-Lighting=0",
					"-ModelSize=" + (large? "1200" : "800"),
					"-ShowHighlightLines=1",
					"-AutoCrop=1",
					"-SaveAlpha=1",
					"-SaveZoomToFit=0",
					"-SaveActualSize=0",
					"-SaveWidth=1024",
					"-DefaultColor=72",
					"-SaveHeight=1024",
					"-FOV=5",
					"-Step=" + step,
					"-ModelCenter=0.0,0.0,0.0",
					"-DefaultMatrix=0.707107,0,0.707107,0.253404,0.93358,-0.253404,-0.660141,0.358368,0.66014"
			);
			pb.inheritIO(); // pass through stdout/stderr
			Process process = pb.start();
			return process.waitFor();
		} catch (Throwable e) {
			// The generic cast lets any exception, checked or not, leave runProcess as itself, not
			// wrapped and not declared. The return type only exists so that callers can write
			// throw.
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}

}

package valvadex.agent.trace;

/** A timed piece of work, started by a hook and ended through MethodStat.end at each exit of the hooked method. */
public class Step {
	public String text;
	public long start = System.currentTimeMillis();
	public long elapsed;
	public Throwable error;

	public Step(String text) {
		this.text = text;
	}

	public void end(Throwable thr) {
		elapsed = System.currentTimeMillis() - start;
		error = thr;
	}

	public String toString() {
		return text + " " + elapsed + "ms" + (error == null ? "" : " error=" + error);
	}
}

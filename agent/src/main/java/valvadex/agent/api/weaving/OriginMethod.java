package valvadex.agent.api.weaving;

public class OriginMethod {
	/** In a woven method, the weaver turns this call into a call of the original with the same arguments. */
	public static void call() {
	}
}

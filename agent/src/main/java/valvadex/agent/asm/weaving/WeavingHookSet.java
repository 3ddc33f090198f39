/*
 * Maps a woven class's internal name to its plugin's methods; WeavingASM.load fills it.
 */
package valvadex.agent.asm.weaving;

import java.util.HashMap;

import valvadex.agent.asm.util.HookingSet;

public class WeavingHookSet {
	public static HashMap<String, HookingSet> method = new HashMap<String, HookingSet>();
}

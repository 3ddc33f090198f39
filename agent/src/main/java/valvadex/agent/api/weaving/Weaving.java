package valvadex.agent.api.weaving;

/** Marks a plugin class, and its nested classes, to be woven into the library class of the same name. */
public @interface Weaving {
}

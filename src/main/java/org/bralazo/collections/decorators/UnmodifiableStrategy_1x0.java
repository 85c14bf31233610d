package org.bralazo.collections.decorators;

/**
 * Which modifications an unmodifiable decorator lets through.
 */
public enum UnmodifiableStrategy_1x0 {
	/** adding and removing are allowed */
	Modifiable,
	/** neither adding nor removing is allowed */
	Unmodifiable,
	/** only adding is allowed; removing and clearing are refused */
	AddAllowed,
	/** only removing (and clearing) is allowed; adding is refused */
	RemoveAllowed
}

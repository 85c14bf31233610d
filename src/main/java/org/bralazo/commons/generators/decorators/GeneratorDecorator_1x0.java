/*
 * Forwards each generate call unchanged to the wrapped generator, so subclasses can override
 * generate and add behaviour around that delegation.
 */
package org.bralazo.commons.generators.decorators;

import org.bralazo.commons.patterns.Generator_1x0;
import org.bralazo.commons.patterns.decorator.Decorator_1x0Impl;

public class GeneratorDecorator_1x0<T> extends Decorator_1x0Impl<Generator_1x0<T>> implements Generator_1x0<T>
{

	public GeneratorDecorator_1x0(Generator_1x0<T> decorateable)
	{
		super(decorateable);

	}

	@Override
	public T generate()
	{
		return this.decorated.generate();
	}

}

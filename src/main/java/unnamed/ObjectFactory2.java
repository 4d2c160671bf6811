/*
 * Each wrap method takes the exception built by the superclass and, given a cause, attaches it
 * with initCause. The box methods use the valueOf factories, which may return cached instances.
 * The constructor throws ClassNotFoundException when java.lang.Enum cannot be loaded.
 */
package unnamed;

import java.io.IOException;

/**
 * Can only be constructed where java.lang.Enum is available.
 */
public final class ObjectFactory2 extends ExceptionFactory
{
	protected ObjectFactory2() throws ClassNotFoundException
	{
		Class.forName("java.lang.Enum");
	}
	/**
	 * A null cause returns the superclass's wrapper unchanged.
	 */
	public final InstantiationException wrapInstantiation(Throwable extError__p, String message__p)
	{
		InstantiationException wrapper__L = super.wrapInstantiation(extError__p, message__p);
		if(extError__p != null)
			wrapper__L.initCause(extError__p);
		return wrapper__L;
	}

	public final InternalError wrapInternal(Throwable extError__p)
	{
		InternalError wrapper__L = super.wrapInternal(extError__p);
		if(extError__p != null)
			wrapper__L.initCause(extError__p);
		return wrapper__L;
	}

	public final IOException wrapIO(Throwable extError__p)
	{
		IOException wrapper__L = super.wrapIO(extError__p);
		if(extError__p != null)
			wrapper__L.initCause(extError__p);
		return wrapper__L;
	}

	public final Byte box(byte value__p) {return Byte.valueOf(value__p);}

	public final Short box(short value__p) {return Short.valueOf(value__p);}

	public final Integer box(int value__p) {return Integer.valueOf(value__p);}

	public final Long box(long value__p) {return Long.valueOf(value__p);}
}

/*
 * Declares a component type that adds nothing to its base class.
 */
package unnamed;

public class PlainComponent extends BaseComponent
{
}

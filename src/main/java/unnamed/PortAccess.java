/*
 * Gives the labeled input or output port at an index.
 */
package unnamed;

public interface PortAccess
{
 abstract Labeled getInPort(int portIndex);

 abstract Labeled getOutPort(int portIndex);
}

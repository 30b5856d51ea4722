/*
 * Fixed-offset zone built on BASE_ZONE with an offset of -5.
 */
package LanneLin;

class MinusFiveZone extends FixedOffsetZone
{
	public MinusFiveZone()
	{
		super(BASE_ZONE, -5);
	}
}

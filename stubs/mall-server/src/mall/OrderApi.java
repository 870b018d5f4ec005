package mall;

/** Endpoints of the mall stand-in (see MallServer). */
class OrderApi
{
	static void register()
	{
	}
}

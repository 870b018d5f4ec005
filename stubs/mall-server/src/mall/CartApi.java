package mall;

/** Endpoints of the mall stand-in (see MallServer). */
class CartApi
{
	static void register()
	{
	}
}

package mall;

/** Endpoints of the mall stand-in (see MallServer). */
class CatalogApi
{
	static void register()
	{
	}
}

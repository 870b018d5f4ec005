package mall;

/** Endpoints of the mall stand-in (see MallServer). */
class MemberApi
{
	static void register()
	{
	}
}

/*
 * Keeps one ProxyState per index in a map held by a recovery cookie attached to the document
 * model. Repeated requests for the same index therefore return the same object.
 */
package app.drawing.shapes;

import app.codec.DocumentModel;

import java.util.HashMap;
import java.util.Map;

class RecoveryCookies
{
	static class RunawaySpids
	{
		static boolean isRunawayCookie(DocumentModel docModel)
		{
			return docModel.getFileRecoveryCookie() instanceof RunawaySpids;
		}

		/**
		 * The cookie must be a RunawaySpids, otherwise the cast throws. Callers check this with
		 * isRunawayCookie first. A miss stores the handle's getSharedCopy result under the boxed
		 * index.
		 */
		static ProxyState getOrCreateSpid(ShapeHandle sharedCopy,
				int index, DocumentModel docModel)
		{
			RunawaySpids cookie = (RunawaySpids)
					docModel.getFileRecoveryCookie();
			Integer integer = new Integer(index);
			ProxyState spid = (ProxyState) cookie.spids.get(integer);
			if (spid == null)
				cookie.spids.put(integer, spid = sharedCopy.getSharedCopy());
			return spid;
		}

		private final Map spids = new HashMap();
	}
}

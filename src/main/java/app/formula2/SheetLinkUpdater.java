/*
 * Points the engine of the target DatabaseStatFunction at this updater's sheetLinks field,
 * skipping targets that have no engine.
 */
package app.formula2;

import app.codec.LocaleContext;
import formcontrol.Axis;

class SheetLinkUpdater extends LinkUpdater {
	private DatabaseStatFunction sheetLinks = null;

	SheetLinkUpdater(Axis oIncellFunc, LocaleContext ctx) {
		super(oIncellFunc, ctx);
	}

	protected void updateLinks() {
		DatabaseStatFunction target = (DatabaseStatFunction)getTarget();
		if (target.engine != null)
			target.engine.source = sheetLinks;
	}
}

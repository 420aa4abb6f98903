/*
 * A LocaleContext event that stores an owner context apart from its source, and notifies a
 * listener by calling onRelease.
 */
package app.codec;

class LocaleReleaseEvent extends LocaleContext.Event {

    final LocaleContext owner;

    LocaleReleaseEvent(LocaleContext localecontext, LocaleContext source) {
        super(source);
        owner = localecontext;
    }

    protected void notify(ReleaseListener releaseListener) {
        releaseListener.onRelease();
    }
}

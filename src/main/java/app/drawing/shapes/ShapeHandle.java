/*
 * Ties a shape owner, an index and a borrowing client to one ProxyState that is created on demand.
 * When a document is copied through a CopyContext, the handle maps its owner, client and shared
 * state to their destination copies. The destination owner then builds a fresh client proxy for
 * the copied client.
 */
package app.drawing.shapes;

import app.codec.DocumentModel;
import app.codec.CopySource;
import app.codec.Copyable;
import app.codec.Copyable2;
import app.codec.DstCopyable;
import app.codec.SharedCopyable;

/**
 * Handle that keeps a shared ProxyState copy for a borrowing client.
 */
final class ShapeHandle extends SharedCopyable
{
    ShapeHandle( ShapeOwner factory, Client client, int i )
    {
        proxyFactory = factory;
        borrowingClient = client;
        handleIndex = i;
    }

    protected ShapeHandle( ShapeHandle source, app.codec.CopyContext context )
    {
        super( source, context );
        handleIndex = source.handleIndex;
        // The factory is swapped for its destination copy here, while the client and shared state
        // are mapped in copyShared.
        proxyFactory = ( ShapeOwner ) source.proxyFactory.getDstCopy( context );
    }

    @Override
    protected Copyable newSharedInstance( app.codec.CopyContext context )
    {
        return new ShapeHandle( this, context );
    }

    @Override
    protected void copyShared( CopySource copySource, app.codec.CopyContext context )
    {
        ShapeHandle source = ( ShapeHandle ) copySource;
        super.copyShared( copySource, context );
        borrowingClient = ( Client ) ShapeUtil.getDstCopy( source.borrowingClient, context );
        sharedCopy = ( ProxyState ) ShapeUtil.getDstCopy( source.sharedCopy, context );
    }

    @Override
    public DstCopyable getBorrowingClient()
    {
        return borrowingClient;
    }

    @Override
    protected Copyable2 makeDstCopyInner( app.codec.CopyContext context )
    {
        // Both the client and the factory are resolved in the destination context, so the proxy
        // belongs to the copied owner and not to the source.
        final Client client = ( Client ) borrowingClient.getDstCopy( context );
        return (( ShapeOwner ) proxyFactory.getDstCopy( context )).
                createClientProxy( client );
    }

    void setBorrowingClient( Client client, DocumentModel scope )
    {
        // The scope argument is not used.
        borrowingClient = client;
    }

    /**
     * Each call allocates again. An existing state is replaced by an allocation from its
     * destination reference, and with none the factory makes a new one; peekSharedCopy reads the
     * current state without allocating.
     */
    ProxyState getSharedCopy()
    {
        // Gets internal copy.
        sharedCopy = sharedCopy != null
                     ? sharedCopy.
                getDstCopyRef().allocate()
                     : proxyFactory.
                     newProxyState( this ).allocate();
        return sharedCopy;
    }

    void createSharedCopy( int type, DocumentModel scope ) throws Exception
    {
        // The check runs only when assertions are enabled; the scope is passed to createProxyState
        // unchanged.
        assert !RecoveryCookies.RunawaySpids.isRunawayCookie( scope );

        sharedCopy = proxyFactory.createProxyState( this, type, scope );
    }

    int getHandleIndex()
    {
        return handleIndex;
    }

    ProxyState peekSharedCopy()
    {
        return sharedCopy;
    }

    ////////////////////////////////////////////////////////////////////////////

    interface Client extends Copyable2
    {
        ShapeHandle getHandleFactory();

    }

    ////////////////////////////////////////////////////////////////////////////

    private final int handleIndex;
    private ProxyState sharedCopy;
    private final ShapeOwner proxyFactory;
    /**
     * Set by the first constructor, by setBorrowingClient and by copyShared.
     */
    private Client borrowingClient;

}

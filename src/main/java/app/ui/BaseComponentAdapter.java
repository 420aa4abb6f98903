package app.ui;

import app.codec.LocaleContext;
import app.codec.LocaleFormat;
import app.codec.ObjectCache;
import app.codec.ResourceFile;
import app.codec.ThreadPool;

import app.clipboard.model.BaseView2;
import app.clipboard.model.ClipboardAccess;
import app.clipboard.model.DropTargetMouser;
import app.clipboard.model.PrintJob;
import app.clipboard.model.MouseTool;
import app.clipboard.model.CopyableBase;
import app.clipboard.model.ViewAdapter;

import app.geometry.DrawingContext;
import app.geometry.Font2;
import app.geometry.Icon;
import app.geometry.ImageObserver;
import app.geometry.MutableBounds;
import app.geometry.Palette;
import app.geometry.PaletteEvent;
import app.geometry.PaletteListener;
import app.geometry.TextLayout;
import app.geometry.Transform;

import app.drawing.shapes.ImageSource;
import app.drawing.shapes.ShapeSpec;
import app.drawing.shapes.Shape3;
import app.drawing.shapes.ShapeAdapterFactory;

import app.ui.MouseEventAware;
import app.ui.UiComponent;
import app.ui.ViewPanel;

import app.drawing.image.ImageFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.nio.ByteBuffer;

import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * A CA implementation base class.
 */

public abstract class BaseComponentAdapter
extends ViewAdapter
implements ShapeAdapterFactory, PaletteListener, Runnable
{

    public static final long serialVersionUID = 1L;

    /**
     * A global indicator of JVM variances from the JDK.
     */
    public static boolean s_bChildIsAlwaysActive;

    public static Color scWindow;
    public static Color scWindowText;
    public static Color scTextHighlight;
    public static Color scTextHighlightText;
    public static Color scControl;
    public static Color scControlText;
    public static Color scText;
    public static Color scTextText;
    public static Color scControlHighlight;
    public static Color scControlLtHighlight;
    public static Color scControlShadow;
    public static Color scControlDkShadow;
    public static Color scControlBorder;
    public static Color scActiveCaption;

    /**
     * Indicates that the color scheme is reverse of typical with white on black.
     */
    public static boolean s_bInvertedColorScheme;

    private static PlatformSupport jdkAdapter;

    public static ClipboardService s_clipboardAdapter = new ClipboardService();

    /**
     * Maximum separation in pixels between mouse down and an assumed click.
     */
    private static final int CLICK_MOVE_THRESHOLD = 4;

    /**
     * Comparison time between an actual mouse down and an assumed click = 200ms.
     */
    private static final int CLICK_TIME_THRESHOLD = 200;

    // focus, key and mouse states
    private transient boolean m_bChildActive;
    private transient boolean m_bMenu;
    private transient boolean m_bShift;
    private transient boolean m_bCtrl;
    private transient boolean m_bLayoutReady;
    private transient boolean m_bUpdatePending;
    private transient boolean m_bPopupTrigger;
    private transient boolean m_bFocus;
    private transient boolean m_bActive;
    private transient boolean m_bDown;
    private transient boolean m_bLayoutDirty;
    private transient boolean m_bAllowChangeSelection = true;
    private transient int m_nMouseX;
    private transient int m_nMouseY;
    private transient int m_nDownX;
    private transient int m_nDownY;
    private transient int m_eMouseButton;
    private transient int m_nScreenMouseX;
    private transient int m_nScreenMouseY;
    private transient Point m_pointScreenOrigin = null;
    private transient long m_timePressed;
    private transient long m_lastDragTime;
    private transient short m_nCurrentCursor = -1;
    private transient short m_nCursor = -1;
    private transient Container m_container;
    private transient DragEvent m_dragEvent;
    private transient InputEvent m_pendingEvent;
    private transient Color[] m_aclrColorCache;
    private transient boolean m_bReserved = false;
    private transient Cursor[] m_ahCursors;
    private transient RepaintManager m_manager;
    private transient UiComponent m_componentMouse;
    private transient Palette m_palette;
    private transient LayoutRunnable m_layoutRunnable;
    private transient ListenerForwarder m_listenerForwarder;
    private transient ObjectCache m_shapeCache;
    private transient ObjectCache m_cacheA;
    private transient ShapeStyle m_objectKeyBiSimple = new ShapeStyle();
    private transient HashedColor m_objectKeySimple = new HashedColor();
    private transient FontAdapter m_fontAdapter = new FontAdapter( this );
    private transient BorderAdapter m_borderAdapter = new BorderAdapter( this );

    static
    {

        // examine the JVM for indices indicating JVM variances
        String strFileSeparator = System.getProperty( "file.separator" );
        String strPathSeparator = System.getProperty( "path.separator" );
        String strLineSeparator = System.getProperty( "line.separator" );
        if ( ( strFileSeparator != null ) &&
                ( strPathSeparator != null ) &&
                ( strLineSeparator != null ) &&
                ( strLineSeparator.equals( "\n" ) ) &&
                ( strPathSeparator.equals( ":" ) ) &&
                ( strFileSeparator.equals( "/" ) ) )
        {
            // Unix-style separators: use a fixed color scheme
            s_bChildIsAlwaysActive = true;
            scWindow = Color.white;
            scWindowText = Color.black;
            scTextHighlight = new Color( 49, 106, 197 );
            scTextHighlightText = Color.white;
            scControl = Color.lightGray;
            scControlText = Color.black;
            scText = Color.white;
            scTextText = Color.black;
            scControlHighlight = Color.white;
            scControlLtHighlight = new Color( 224, 224, 224 );
            scControlShadow = Color.gray;
            scControlDkShadow = Color.black;
            scControlBorder = Color.black;
            scActiveCaption = scTextHighlight;
        }
        else
        {
            // assume that the JVM follows the System Color scheme
            scWindow = SystemColor.window;
            scWindowText = SystemColor.windowText;
            scTextHighlight = SystemColor.textHighlight;
            scTextHighlightText = SystemColor.textHighlightText;
            scControl = SystemColor.control;
            scControlText = SystemColor.controlText;
            scText = SystemColor.text;
            scTextText = SystemColor.textText;
            scControlHighlight = SystemColor.controlHighlight;
            scControlLtHighlight = SystemColor.controlLtHighlight;
            scControlShadow = SystemColor.controlShadow;
            scControlDkShadow = SystemColor.controlDkShadow;
            Border border = UIManager.getBorder( "TextField.border" );
            scControlBorder = ( border instanceof LineBorder ) ? ( (LineBorder) border ).getLineColor() : SystemColor.windowBorder;
            scActiveCaption = SystemColor.activeCaption;
        }

        // whether images need filtering for the window color
        s_bInvertedColorScheme = ColorFilter.needsFiltered( scWindow );

        // possible platform used for support functions
        jdkAdapter = new PlatformSupport();
    }

    /**
     * Constructor
     */

    public BaseComponentAdapter()
    {
        m_listenerForwarder = new ListenerForwarder();
        m_listenerForwarder.setAdapter( this );
    }

    /**
     * Adds a component to a container.
     */

    public void add(
            Object oComponent,
            boolean bUseExternalComponents,
            int nIndex )
    {
        insertComponent(
                ( oComponent instanceof Component )
                ? (Component) oComponent
                : ( (BaseComponentAdapter) ( (BaseView2) oComponent ).getAdapter() ).m_container,
                        bUseExternalComponents,
                        nIndex );
    }

    /**
     * Requests that <code>Listeners</code> be enabled
     */

    public void addListeners( Object oComponent )
    {
        if ( oComponent instanceof Component )
        {
            addListeners( (Component) oComponent );
        }
    }

    public void addListeners( Component component )
    {
        m_listenerForwarder.addListeners( component );
    }

    /**
     * Listener reference for AdjustmentListener event.
     * <p>
     *
     * @param   event   The AdjustmentListener event.
     */

    public void adjustmentValueChanged( AdjustmentEvent event )
    {
    }

    /**
     * A signal from a child Components indicating an active state.
     */

    public void childIsActive()
    {
        try
        {
            if ( lockGroup() )
            {
                m_bChildActive = true;
                checkActive();
            }
        }
        catch ( Exception except )
        {
            // in case of disposes
        }
        finally
        {
            releaseLock();
        }
    }

    public PrintJob createPreviewJob( CopyableBase page )
    {
        return null;
    }

    /**
     * Creates a <code>JobInformation</code> object capable of printing a Page.
     *
     * @param   page    The Page to print
     *
     * @return  A JobInformation with knowledge of printing a View.
     */

    public PrintJob createPrintJob(
            CopyableBase page,
            Object uiPrinter )
    {
        return jdkAdapter.createPrintJob( page, m_container, this, getGroup(), uiPrinter );
    }

    /**
     * Creates a text layout adapter.
     *
     * @return  A new text layout adapter which works with Swing.
     */

    public TextLayout createTextLayout()
    {
        return new SwingTextLayout( this );
    }

    public Transform createTransform()
    {
        return new Transform();
    }

    /**
     * Releases the thread pool, the palette, the caches and the adapters.
     */

    public void destroy()
    {
        LocaleContext group = getGroup();
        if ( group != null )
        {
            ThreadPool threads = group.getThreadPool();
            if ( threads != null )
            {
                // The pool threads are stopped before the superclass is destroyed.
                threads.killThreads();
            }
        }

        super.destroy();
        // The listener is removed so the palette does not call back into a destroyed adapter.
        if ( m_palette != null )
        {
            m_palette.removePaletteListener( this );
            m_palette = null;
            m_aclrColorCache = null;
        }
        jdkAdapter.destroy();
        if ( m_shapeCache != null )
        {
            m_shapeCache.destroy();
        }
        if ( m_cacheA != null )
        {
            m_cacheA.destroy();
        }
        m_fontAdapter.destroy();
        m_borderAdapter.destroy();
    }

    /**
     * Queues the ViewAdapter for update and layout.
     */

    public void doLayout()
    {
        // Read by applyBounds on the next lockGroup, which compares the container size and
        // relayouts only when the size changed.
        m_bLayoutDirty = true;
        if ( m_layoutRunnable == null )
        {
            m_layoutRunnable = new LayoutRunnable();
        }

        // determine the thread pool
        LocaleContext group = getGroup();
        if ( group != null )
        {
            ThreadPool threads = group.getThreadPool();
            if ( threads != null )
            {
                boolean bQueue = false;
                // Only the caller that flips m_bPending from false to true queues the runnable, so
                // many doLayout calls collapse into one queued pass.
                synchronized ( m_layoutRunnable )
                {
                    if ( !m_layoutRunnable.m_bPending )
                    {
                        m_layoutRunnable.m_bPending = bQueue = true;
                    }
                }
                if ( bQueue )
                {
                    threads.invokeLater( m_layoutRunnable );
                }
            }
        }
    }

    /**
     * Executed, at a thread level, while waiting for a dialog.
     */

    public void doModal( Dialog dialog )
    {
        boolean bSave = m_bChildActive;
        m_bChildActive = true;
        resetDrag();
        // All lock levels are released while the modal dialog blocks, so other threads can run,
        // and are restored afterward; the child-active flag keeps the view active meanwhile.
        int nLock = getGroup().unwindLock();                        // minimize synchronization issues
        dialog.setVisible( true );
        rewindLock( nLock );
        m_bChildActive = bSave;
        checkActive();
    }

    /**
     * Signal from a focus change indicating focus entered a active state.
     */

    public void focusGained( FocusEvent event )
    {
        Object sync = m_container.getTreeLock();
        synchronized ( sync )
        {
            try
            {
                if ( lockGroup() )
                {
                    Component component = event.getComponent();

                    // set as child-active/focus-gained
                    if ( component == m_container )
                    {
                        // need managed by the controller
                        m_bFocus = true;
                        m_bChildActive = false;
                    }
                    else
                    {
                        // inherits as a child-active
                        m_bChildActive = true;
                    }
                    checkActive();

                    // inform the Controller
                    if ( ( controller != null ) && !controller.focusGained( getUIComponent( component ) ) )
                    {
                        // Toggling focusable makes the component drop the focus the controller
                        // refused.
                        PlatformSupport.getJDKAdapter().setFocusable( component, false );
                        PlatformSupport.getJDKAdapter().setFocusable( component, true );
                    }
                }
            }
            finally
            {
                releaseLock();
            }
        }
    }

    /**
     * Signal from a focus change indicating focus entered a passive state.
     */

    public void focusLost( FocusEvent event )
    {
        Object sync = m_container.getTreeLock();
        synchronized ( sync )
        {
            try
            {
                if ( lockGroup() )
                {
                    Component component = event.getComponent();
                    if ( component == m_container )
                    {
                        // need managed by the controller, but maybe not anymore
                        m_bFocus = false;
                    }

                    // both cases, we just are not sure
                    checkActive();

                    // inform the Controller
                    if ( controller != null )
                    {
                        controller.focusLost( getUIComponent( component ) );
                    }
                }
            }
            finally
            {
                releaseLock();
            }
        }
    }

    public Color getAlphaColor( int nABGR )
    {
        // Unpacks ARGB by shifts; >>> keeps the alpha byte positive. For example, 0x80FF0000 gives
        // A=128, R=255, G=0, B=0.
        return getAlphaColor( nABGR >>> 24, ( nABGR >>> 16 ) & 0xFF, ( nABGR >>> 8 ) & 0xFF, nABGR & 0xFF );
    }

    /**
     * Retrieves a cached Color which has an alpha level.
     *
     * @param   nA  The alpha (transparency) level (0 == transparent, 255 == opaque)
     * @param   nR  The color red component
     * @param   nG  The color green component
     * @param   nB  The color blue component
     *
     * @return  A Color object which has an alpha level
     */

    public Color getAlphaColor(
            int nA,
            int nR,
            int nG,
            int nB )
    {
        // The shared key object is reused for the lookup to avoid allocating; on a miss the new
        // color takes its own copy of the key through makeKey before being cached.
        m_objectKeySimple.makeKey( nR, nG, nB, nA );
        ObjectCache cache = getAlphaCache();
        HashedColor clr = (HashedColor) cache.get( m_objectKeySimple );
        if ( clr == null )
        {
            clr = new HashedColor( nR, nG, nB, nA );
            clr.makeKey( m_objectKeySimple );
            cache.add( clr );
        }
        return clr;
    }

    /**
     * Retrieves the supported fonts for the JVM.
     *
     * @return  A array with the supported fonts for the JVM.
     */

    public String[] getAvailableFonts()
    {
        return PlatformSupport.getAvailableFonts();
    }

    /**
     * Retrieves information about the JVM locale.
     *
     * @return  The locale formatter for the ViewComponent
     */

    public LocaleFormat getBasicLocaleInfo()
    {
        return getGroup().getBasicLocaleInfo();
    }

    public void getBounds( MutableBounds bounds )
    {
        Rectangle rcClient = m_container.getBounds();
        bounds.setBounds( rcClient.x, rcClient.y, rcClient.width, rcClient.height );
    }

    public Color getColor( int nIndex )
    {
        Color clr;
        int nRGB = 0;
        // Indices outside the palette range are packed ARGB values: the top byte is alpha, the low
        // 24 bits are RGB. An alpha of 1 means opaque, not nearly transparent.
        if ( ( nIndex < 0 ) || ( nIndex >= m_aclrColorCache.length ) )
        {
            // check the alpha range (0 == transparent, 1-255 == alpha); no alpha = 1
            int nR, nG, nB, nA = nIndex >>> 24;
            nRGB = nIndex & 0x00FFFFFF;
            // An alpha byte of 1 on an RGB that is also a valid palette index becomes 0. For
            // example, 0x01000005 gives alpha 0 and RGB 5.
            if ( ( nA == 1 ) && ( nRGB >= 0 ) && ( nRGB < m_aclrColorCache.length ) )
            {
                nA--;
            }

            // draw using the direct RGB value
            nR = Palette.getRValue( nRGB );
            nG = Palette.getGValue( nRGB );
            nB = Palette.getBValue( nRGB );
            clr = getAlphaColor( nA, nR, nG, nB );
        }
        else
        {
            // Palette slots are built lazily; slots 8 to 63 are cleared by initColors and modified
            // so they are rebuilt from the palette on the next use.
            clr = m_aclrColorCache[nIndex];
            if ( clr == null )
            {
                nRGB = m_palette.getRGB( nIndex );
                m_aclrColorCache[nIndex] = clr
                = new Color(
                        Palette.getRValue( nRGB ),
                        Palette.getGValue( nRGB ),
                        Palette.getBValue( nRGB ) );
            }

        }
        return clr;
    }

    /**
     * Retrieves the Java Component which a class adapts.
     *
     * @return  The Java Component which the CA adapts.
     */

    public Container getContainer()
    {
        return m_container;
    }

    /**
     * Retrieves whether the ViewAdapter is valid for being drawable.
     *
     * @return  true indicates that the ViewAdapter is valid for being drawable.
     */

    public boolean isDisplayable()
    {
        return m_container.isDisplayable();
    }

    /**
     * Retrieves a compatible DrawingContext for doing GUI drawing.
     *
     * @return  A compatible DrawingContext object.
     */

    public DrawingContext getDC()
    {
        return getDC( m_container, m_container.getGraphics(), this, true );
    }

    /**
     * Contructs a new DrawingContext
     */

    public DrawingContext getDC( Graphics graphics )
    {
        return getDC( m_container, graphics, this, false );
    }

    public DrawingContext getDC(
            Component component,
            Graphics graphics,
            boolean bCache )
    {
        return jdkAdapter.getDC( component, graphics, this, bCache, getGroup() );
    }

    public DrawingContext getDC(
            Container container,
            Graphics graphics,
            ViewAdapter view,
            boolean bCache )
    {
        return jdkAdapter.getDC( container, graphics, view, bCache, getGroup() );
    }

    public static PlatformSupport getJDKAdapter()
    {
        return jdkAdapter;
    }

    /**
     * Tells the state of the most recent mouse button event.
     *
     * @return  The mouse button triggering the event.
     */

    public int getMouseButton()
    {
        return m_eMouseButton;
    }

    /**
     * Tells what UI Component is the mouse component.
     *
     * @return  The mouse component for the adapter.
     */

    public UiComponent getMouseComponent()
    {
        return m_componentMouse;
    }

    /**
     * The current X-coord position of the mouse current in Window space.
     * <p>
     *
     * @return  The X-coord position of the mouse current in ViewAdapter space.
     */

    public int getMouseX()
    {
        return m_nMouseX;
    }

    /**
     * The current Y-coord position of the mouse current in Window space.
     * <p>
     *
     * @return  The Y-coord position of the mouse current in ViewAdapter space.
     */

    public int getMouseY()
    {
        return m_nMouseY;
    }

    /**
     * The color palette for the ViewAdapter.
     */

    public Palette getPalette()
    {
        return getView().getPalette();
    }

    /**
     * The JPanel equivalent through CA.
     *
     * @return  The JPanel equivalent through CA.
     */

    public ViewPanel getPanel()
    {
        return (ViewPanel) m_container;
    }

    public Dimension getPreferredSize()
    {
        return m_container.getPreferredSize();
    }

    /**
     * Retrieves the plat color style, for cases where filters create a false display.
     *
     * @return  true indicates that the new color scheme is for inverted filtering.
     */

    public boolean isInvertedColorScheme()
    {
        return s_bInvertedColorScheme;
    }

    /**
     * Tells the screen X position of the mouse.
     *
     * @return  The screen X position of the mouse.
     */

    public int getScreenMouseX()
    {
        return m_nScreenMouseX;
    }

    /**
     * Tells the screen Y position of the mouse.
     *
     * @return  The screen Y position of the mouse.
     */

    public int getScreenMouseY()
    {
        return m_nScreenMouseY;
    }

    /**
     * Processes an input or drag event and dispatches it to the controller.
     */

    public boolean getStatus(
            DragEvent dragEvent,
            InputEvent event )
    {
        m_bPopupTrigger = false;
        boolean b = false;
        try
        {
            boolean bSaveDown;
            if ( lockGroup() && ( controller != null ) )
            {
                // restore the drag source into the controller
                controller.setDragSource( dragEvent != null ? dragEvent.getSource() : null );

                // save the key down states
                m_bMenu = event.isAltDown();
                m_bCtrl = event.isControlDown();
                m_bShift = event.isShiftDown();
                bSaveDown = m_bDown;

                // set appropriate members
                UiComponent uiComponent = getUIComponent( (Component) event.getSource() );
                m_componentMouse = uiComponent;
                int nModifiers = event.getModifiers();
                int nClickCount = 0;
                boolean bRedown = false;
                if ( event instanceof MouseEvent )
                {
                    // process non-obvious buttons
                    if ( ( nModifiers & InputEvent.BUTTON1_MASK ) != 0 )
                    {
                        m_eMouseButton = 1;
                    }
                    else if ( ( nModifiers & InputEvent.BUTTON2_MASK ) != 0 )
                    {
                        m_eMouseButton = 2;
                    }
                    else if ( ( nModifiers & InputEvent.BUTTON3_MASK ) != 0 )
                    {
                        m_eMouseButton = 3;
                    }
                    else
                    {
                        m_eMouseButton = 0;                                     // (e.g., move, drag)
                    }

                    switch ( event.getID() )
                    {
                    case MouseEvent.MOUSE_PRESSED:
                    case MouseEvent.MOUSE_DRAGGED:
                        // bRedown marks a press or drag while already down, so a repeated
                        // MOUSE_PRESSED is not treated as a new down.
                        bRedown = m_bDown;
                        m_bDown = true;
                        break;

                    case MouseEvent.MOUSE_RELEASED:
                        m_bDown = false;
                        m_bAllowChangeSelection = true;
                        break;

                    case MouseEvent.MOUSE_ENTERED:
                    case MouseEvent.MOUSE_EXITED:
                        // Enter and exit leave the down state alone, so a drag leaving the
                        // component still counts as down until release.
                        break;                                                              // do discard after release, else drop anomoly

                    default:
                        // A non-press event with no button held while still marked down means the
                        // release was missed, so the down state is cleared.
                        if ( m_bDown && ( m_eMouseButton == 0 ) )
                        {
                            m_bDown = false;
                        }
                        break;
                    }

                    // process drag info
                    MouseEvent mse = (MouseEvent) event;
                    if ( m_bDown )
                    {
                        // set/reset the drag context
                        if ( mse.isPopupTrigger() )
                        {
                            m_bPopupTrigger = true;
                        }
                        else if ( m_pendingEvent != event )
                        {
                            m_dragEvent = dragEvent;
                            m_pendingEvent = new MouseEvent( (Component) mse.getSource(), MouseEvent.MOUSE_DRAGGED, mse.getWhen(), mse.getModifiers(), mse.getX(), mse.getY(),
                                    mse.getClickCount(), mse.isPopupTrigger() );
                        }
                    }
                    else
                    {
                        m_dragEvent = null;
                        m_pendingEvent = null;
                    }

                    // process the event coordinates
                    m_nMouseX = mse.getX();
                    m_nMouseY = mse.getY();
                    Object component = event.getSource();
                    // Adds each ancestor's offset to turn source coordinates into container
                    // coordinates; returns false when the source is not inside the container.
                    while ( component != m_container )
                    {
                        if ( component == null )
                        {
                            return false;
                        }
                        Rectangle r = ( (Component) component ).getBounds();
                        m_nMouseX += r.x;
                        m_nMouseY += r.y;
                        component = ( (Component) component ).getParent();
                    }
                    if ( m_container.isShowing() )
                    {
                        // The screen origin is refreshed only while showing; otherwise the last
                        // known origin is used, and it stays null until the container has shown
                        // once.
                        m_pointScreenOrigin = m_container.getLocationOnScreen();
                    }
                    m_nScreenMouseX = m_nMouseX + m_pointScreenOrigin.x;
                    m_nScreenMouseY = m_nMouseY + m_pointScreenOrigin.y;
                    nClickCount = mse.getClickCount();
                }

                // clean up potential anomaly
                if ( !m_bDown )
                {
                    resetDrag();
                }

                // call to keep Mouser state
                notifyMouser( bSaveDown );
                if ( controller.isDefaultMouser() && ( dragEvent != null ) )
                {
                    dragEvent.reject();
                }
                applyCursor();

                // check for dispatch
                switch ( event.getID() )
                {
                case MouseEvent.MOUSE_MOVED:
                case MouseEvent.MOUSE_DRAGGED:
                    // both are always called
                    b = dispatchMove() & controller.mouseMove( uiComponent, m_nMouseX, m_nMouseY );
                    break;

                case MouseEvent.MOUSE_ENTERED:
                    b |= controller.mouseEntered( uiComponent, m_nMouseX, m_nMouseY );
                    break;

                case MouseEvent.MOUSE_EXITED:
                    b |= controller.mouseExited( uiComponent, m_nMouseX, m_nMouseY );
                    break;

                case MouseEvent.MOUSE_PRESSED:
                    if ( bRedown )
                    {
                        break;
                    }
                    m_timePressed = event.getWhen();
                    m_nDownX = m_nMouseX;
                    m_nDownY = m_nMouseY;
                    // The double-click ends the down state, so no drag or auto-update loop follows
                    // it.
                    if ( ( nClickCount == 2 ) && getMouser().wantDblClk() )
                    {
                        if ( getMouser().dblClk() )
                        {
                            b |= controller.mouseDblClk( uiComponent, m_nMouseX, m_nMouseY );
                        }
                        else
                        {
                            controller.mouseDblClk( uiComponent, m_nMouseX, m_nMouseY );
                        }
                        m_bDown = false;
                    }
                    else
                    {
                        m_lastDragTime = System.currentTimeMillis();
                        if ( getMouser().down() )
                        {
                            b |= controller.mouseDown( uiComponent, m_nMouseX, m_nMouseY );
                        }
                        else
                        {
                            controller.mouseDown( uiComponent, m_nMouseX, m_nMouseY );
                        }

                        // keep updating the GUI while the button stays down
                        getGroup().getThreadPool().invokeLater(
                                new Runnable()
                                {
                                    public void run()
                                    {
                                        try
                                        {
                                            for ( ; m_bDown; )
                                            {
                                                Thread.sleep( 100 );
                                                updateGUILater();
                                            }
                                        }
                                        catch ( Throwable t )
                                        {
                                            // just ignore
                                        }
                                    }
                                } );
                    }
                    break;

                case MouseEvent.MOUSE_RELEASED:
                    // Only a release that follows a down this adapter saw is passed on as mouseUp.
                    if ( bSaveDown )
                    {
                        getView().invalidateCheckScroll();
                        if ( getMouser().up() )
                        {
                            b |= controller.mouseUp( uiComponent, m_nMouseX, m_nMouseY );
                        }
                        else
                        {
                            controller.mouseUp( uiComponent, m_nMouseX, m_nMouseY );
                        }
                    }
                    break;
                }

                notifyMouser( m_bDown );
                applyCursor();
            }
            // Also returns false when no lock or controller is present; finally still releases the
            // lock.
            return b;
        }
        catch ( Exception except )
        {
            // in case of disposes
            except.printStackTrace();
        }
        finally
        {
            releaseLock();
        }
        return b;
    }

    /**
     * Tells the ClipboardAdapter
     *
     * @return  The ClipboardAdapter
     */

    public ClipboardAccess getClipboardAdapter()
    {
        return s_clipboardAdapter;
    }

    /**
     * Retrieves contents for tool tip display
     *
     * @return  A String with the text to display; null indicates that no text is available.
     */

    public String getToolTipText( MouseEvent event )
    {
        // Runs before the lock is taken; getStatus takes and releases its own lock.
        getStatus( null, event );                       // allow Mouser to set the contents
        try
        {
            if ( lockGroup() )
            {
                return getToolTipText();
            }
        }
        finally
        {
            releaseLock();
        }
        return null;
    }

    public UiComponent getUIComponent( Component container )
    {
        // Walks up past non-UiComponent and InnerComponent parents; a chain with no such ancestor
        // ends in a NullPointerException.
        while ( !( container instanceof UiComponent ) || ( container instanceof InnerComponent ) )
        {
            container = container.getParent();
        }
        return (UiComponent) container;
    }

    /**
     * Retrieves the Locale identifier from the runtime JVM environment.
     *
     * @return  An int corresponding to the locale of the runtime environment
     */

    public int getUILocale()
    {
        return getGroup().getUILocale();
    }

    private ObjectCache getShapeCache()
    {
        if ( m_shapeCache == null )
        {
            m_shapeCache = new ObjectCache( getGroup() );
        }
        return m_shapeCache;
    }

    private ObjectCache getAlphaCache()
    {
        if ( m_cacheA == null )
        {
            m_cacheA = new ObjectCache( getGroup() );
        }
        return m_cacheA;
    }

    FontAdapter getFontAdapter()
    {
        return m_fontAdapter;
    }

    BorderAdapter getBorderAdapter()
    {
        return m_borderAdapter;
    }

    /**
     * Called when document colors change.
     */

    public void initColors()
    {
        Palette palette = getPalette();
        if ( palette == m_palette )
        {
            return;
        }
        if ( m_palette != null )
        {
            m_palette.removePaletteListener( this );
            m_palette = null;
        }
        if ( m_aclrColorCache != null )
        {
            // Only slots 8 to 63 follow palette edits; the fixed slots set below keep their cached
            // Color objects.
            for ( int n = 8; n <= 63; n++ )
            {
                m_aclrColorCache[n] = null;
            }
        }
        if ( palette == null )
        {
            return;
        }

        // set relative to the JVM
        m_palette = palette;
        if ( m_aclrColorCache == null )
        {
            // System colors are written into the palette only when the cache is first created, so
            // a later palette change keeps the slots 0 to 7 and 64 onward as they were.
            m_aclrColorCache = new Color[Palette.getNumColors()];
            m_palette.setRGB( 1, toRgb( scWindow ) );
            m_palette.setRGB( 0, toRgb( scWindowText ) );
            m_palette.setRGB( 2, toRgb( scControl ) );
            m_palette.setRGB( 3, toRgb( scControlText ) );
            m_palette.setRGB( 67, toRgb( scControlLtHighlight ) );
            m_aclrColorCache[4] = Color.black;
            m_palette.setRGB( 4, toRgb( Color.black ) );
            m_aclrColorCache[5] = Color.white;
            m_palette.setRGB( 5, toRgb( Color.white ) );
            m_aclrColorCache[6] = Color.red;
            m_palette.setRGB( 6, toRgb( Color.red ) );
            m_aclrColorCache[7] = Color.green;
            m_palette.setRGB( 7, toRgb( Color.green ) );
            m_aclrColorCache[64] = Color.blue;
            m_palette.setRGB( 64, toRgb( Color.blue ) );
            m_aclrColorCache[65] = Color.gray;
            m_palette.setRGB( 65, toRgb( Color.gray ) );
            m_aclrColorCache[66] = Color.lightGray;
            m_palette.setRGB( 66, toRgb( Color.lightGray ) );
            m_aclrColorCache[68] = Color.yellow;
            m_palette.setRGB( 68, toRgb( Color.yellow ) );
            m_aclrColorCache[69] = Color.cyan;
            m_palette.setRGB( 69, toRgb( Color.cyan ) );
            m_aclrColorCache[70] = Color.magenta;
            m_palette.setRGB( 70, toRgb( Color.magenta ) );
            m_palette.setRGB( 71, toRgb( scControlDkShadow ) );
            m_palette.setRGB( 72, toRgb( scControlShadow ) );
            m_palette.setRGB( 73, toRgb( scControlHighlight ) );
            m_palette.setRGB( 74, toRgb( scTextHighlight ) );
            m_palette.setRGB( 78, toRgb( scTextHighlightText ) );
            m_palette.setRGB( 80,
                    isInvertedColorScheme()
                    ? blend( scTextHighlight, scTextHighlightText, 0.35F )
                    : toRgb( scTextHighlight ) );
            // Must follow the write of slot 80: getColor(80) builds and caches the color from the
            // palette value just set.
            m_palette.setRGB( 76, blend( getColor( 80 ), scWindow, 0.35F ) );
            m_palette.setRGB( 79, blend( scControl, scWindow, 0.15F ) );
            if ( isInvertedColorScheme() )
            {
                m_palette.setRGB( 77, blend( getColor( 80 ), scWindow, 0.35F ) );
                m_palette.setRGB( 81, blend( getColor( 80 ), scWindow, 0.2F ) );
                m_palette.setRGB( 82, blend( getColor( 80 ), scWindow, 0.65F ) );
            }

            // constants now
            m_palette.setRGB( 83, toRgb( scControlBorder ) );
            m_palette.setRGB( 84, blend( scActiveCaption, scWindow, 0.15F ) );
            // Depends on slot 84 being written first, for the same reason.
            m_palette.setRGB( 85, blend( getColor( 84 ), scControl, 0.5F ) );
        }
        m_palette.addPaletteListener( this );
    }

    /**
     * Retrieves the active state.
     *
     * @return  true indicates that mouse and keyboard events will be generated.
     */

    public boolean isActive()
    {
        return m_bActive;
    }

    /**
     * Retrieves the alt key modifier down state.
     *
     * @return  true indicates that the alt key is currently down.
     */

    public boolean isAltDown()
    {
        return m_bMenu;
    }

    /**
     * Retrieves the child focus of a child.
     *
     * @return  true indicates that a child has the focus.
     */

    public boolean isChildActive()
    {
        return m_bChildActive;
    }

    /**
     * Retrieves the cntrol key modifier down state.
     *
     * @return  true indicates that the control key is currently down.
     */

    public boolean isControlDown()
    {
        return m_bCtrl;
    }

    /**
     * Retrieves whether this Adapter has focus.
     *
     * @return  true indicates that the adapters Component has the focus.
     */

    public boolean isFocus()
    {
        return m_bFocus;
    }

    /**
     * Tells whether a selection change indicates a selection/deselection style change.
     *
     * @return  true indicates that selections invert while dragging.
     */

    public boolean isInvertOnDrag()
    {
        return true;
    }

    /**
     * Tells whether the area clicked qualifies for a mouse click selection style change.
     *
     * @return  true indicates that the area clicked qualifies for an inverse type change (selection/deselection, on mouse down).
     */

    public boolean isMouseClick()
    {
        // A click means the press and the current position are within 4 pixels on both axes and
        // under 200 ms apart.
        return ( Math.abs( m_nMouseX - m_nDownX ) <= CLICK_MOVE_THRESHOLD ) && ( Math.abs( m_nMouseY - m_nDownY ) <= CLICK_MOVE_THRESHOLD )
                && ( ( System.currentTimeMillis() - m_timePressed ) < CLICK_TIME_THRESHOLD );
    }

    /**
     * Retrieves the current state of the mouse button.
     *
     * @return  true indicates that the mouse button is down.
     */

    public boolean isMouseDown()
    {
        return m_bDown;
    }

    /**
     * Retrieves the popup trigger state to determine whether a context menu should be displayed.
     *
     * @return  true indicates that a pop-up menu should be displayed; false provides no action indication.
     */

    public boolean isPopupTrigger()
    {
        return m_bPopupTrigger || ( m_eMouseButton == 3 );
    }

    /**
     * Retrieves the scroll lock state.
     *
     * @return  always false.
     */

    public boolean isScrollLock()
    {
        return false;
    }

    /**
     * Retrieves the shift key modifier down state.
     *
     * @return  true indicates that the shift key is currently down.
     */

    public boolean isShiftDown()
    {
        return m_bShift;
    }

    /**
     * Retrieves the visible state of the container.
     *
     * @return  true indicates that the container is visible.
     */

    public boolean isShowing()
    {
        return m_container.isShowing();
    }

    /** The drag event being handled (a drag over the view with the button down), or null. */
    public DragEvent getDragEvent()
    {
        return m_dragEvent;
    }

    public void beginDrag( MouseTool provider )
    {
        DropTargetMouser mouser = provider.getDefaultDropTarget();
        DefaultDropTarget target = ( mouser != null ) ? new DefaultDropTarget( mouser ) : null;
        DragSupport.beginDrag( provider, currentCursor(), target, (MouseEvent) m_pendingEvent );
    }

    /**
     * Internal method for long division w/ round.
     */

    public static int round(
            int numer,
            int denom )
    {
        // Rounds half up for positive values; for example, round(7, 2) is (7 + 1) / 2 = 4. denom
        // must not be zero.
        return ( numer + denom / 2 ) / denom;
    }

    public int getTextHeight( Font2 font )
    {
        Toolkit toolKit = Toolkit.getDefaultToolkit();
        FontMetrics fontMetrics = toolKit.getFontMetrics(
                FontCache.forContext( getGroup() ).getCachedFont( font.m_name, round( font.m_nHeight * toolKit.getScreenResolution(), 1440 ), font.m_bBold, font.m_bItalic ).font );
        return fontMetrics.getMaxAscent() + fontMetrics.getMaxDescent();
    }

    /**
     * Retrieves the width of the GUI component; for potential shortcuts to not needing GUI locks.
     *
     * @return  The width of the GUI component.
     */

    public int getWidth()
    {
        return m_container.getWidth();
    }

    /**
     * Retrieves the height of the GUI component; for potential shortcuts to not needing GUI locks.
     *
     * @return  The height of the GUI component.
     */

    public int getHeight()
    {
        return m_container.getHeight();
    }

    /**
     * Signal from a <code>KeyListener</code> stating that a key was pressed.
     */

    public void keyPressed( KeyEvent event )
    {
        // releaseLock runs on both branches to match lockGroup; in the else branch lockGroup may
        // not have been called or may have returned false.
        if ( !event.isConsumed() && ( controller != null ) && lockGroup() )
        {
            getStatus( null, event );
            if ( controller.keyPressed( getUIComponent( (Component) event.getSource() ), event.getKeyCode() ) )
            {
                event.consume();
            }
            releaseLock();
        }
        else
        {
            releaseLock();
        }
    }

    /**
     * Signal from a <code>KeyListener</code> stating that a key was released.
     */

    public void keyReleased( KeyEvent event )
    {
        if ( ( controller != null ) && lockGroup() )
        {
            getStatus( null, event );
            if ( controller.keyReleased( getUIComponent( (Component) event.getSource() ), event.getKeyCode() ) )
            {
                event.consume();
            }
            releaseLock();
        }
        else
        {
            releaseLock();
        }
    }

    /**
     * Signal from a <code>KeyListener</code> stating that a key was clicked.
     */

    public void keyTyped( KeyEvent event )
    {
        if ( ( controller != null ) && lockGroup() )
        {
            getStatus( null, event );
            if ( controller.keyTyped( getUIComponent( (Component) event.getSource() ), event.getKeyChar() ) )
            {
                event.consume();
            }
            releaseLock();
        }
        else
        {
            releaseLock();
        }
    }

    /**
     * Symantics for a color palette change, indicating customized colors.
     */

    public void modified( PaletteEvent palette )
    {
        if ( m_aclrColorCache != null )
        {
            int nStart = palette.getStartIndex();
            // Clamps the changed range to the palette-driven slots 8 to 63; a range lying wholly
            // outside them needs no cache flush or repaint.
            if ( nStart < 8 )
            {
                nStart = 8;
            }
            else if ( nStart > 63 )
            {
                return;
            }
            int nEnd = palette.getEndIndex();
            if ( nEnd < 8 )
            {
                return;
            }
            else if ( nEnd > 63 )
            {
                nEnd = 63;
            }
            for ( int n = nStart; n <= nEnd; n++ )
            {
                m_aclrColorCache[n] = null;
            }
            m_container.repaint();
        }
    }

    /**
     * Converts a drag event into an equivalent MouseEvent.
     */

    private MouseEvent toMouseEvent( DragEvent event )
    {
        int nID = MouseEvent.MOUSE_DRAGGED;
        switch ( event.getID() )
        {
        // 1 is a drop, sent as a release; 3 and 4 are enter and exit; others, including 2, are
        // drags.
        case 1:
            nID = MouseEvent.MOUSE_RELEASED;
            break;

        case 3:
            nID = MouseEvent.MOUSE_ENTERED;
            break;

        case 4:
            nID = MouseEvent.MOUSE_EXITED;
            break;
        }
        MouseEvent mouseEvent = event.getCause();
        DragDropSource source = event.getTarget();
        return PlatformSupport.getJDKAdapter().createMouseEvent(
                ( source instanceof Component ) ? (Component) source : getContainer(),
                        nID,
                        mouseEvent,
                        event.getX(),
                        event.getY() );
    }

    /**
     * Signal from a drag operation.
     */

    public Cursor dragOver( DragEvent event )
    {
        if ( controller != null )
        {
            getStatus( event, toMouseEvent( event ) );
            if ( getMouser() != null )
            {
                return currentCursor();
            }
        }
        return null;
    }

    /**
     * Signal from a drag operation.
     */

    public Cursor drop( DragEvent event )
    {
        if ( controller != null )
        {
            getStatus( event, toMouseEvent( event ) );
            // Focus moves to the view only for a drop that was accepted.
            if ( !event.isRejected() )
            {
                getContainer().requestFocus();
            }
            if ( getMouser() != null )
            {
                return currentCursor();
            }
        }
        return null;
    }

    /**
     * Signal from a drag operation.
     */

    public Cursor dragEnter( DragEvent event )
    {
        if ( controller != null )
        {
            getStatus( event, toMouseEvent( event ) );
            if ( getMouser() != null )
            {
                return currentCursor();
            }
        }
        return null;
    }

    /**
     * Signal from a drag operation.
     */

    public Cursor dragExit( DragEvent event )
    {
        if ( controller != null )
        {
            getStatus( event, toMouseEvent( event ) );
        }
        return null;
    }

    /**
     * The ComponentListener for notifying the ViewAdapter of Component activity.
     * <p>
     *
     * @param   event   The resized ComponentEvent.
     */

    public void componentResized( ComponentEvent event )
    {
        view.onResize();
    }

    /**
     * The ComponentListener for notifying the ViewAdapter of Component activity.
     * <p>
     *
     * @param   event   The moved ComponentEvent.
     */

    public void componentMoved( ComponentEvent event )
    {
        view.onMove();
    }

    /**
     * Signal that the component was shown; passed to the view adapter.
     */

    public void componentShown( ComponentEvent event )
    {
        view.onShow();
    }

    /**
     * Signal that the component was hidden; passed to the view adapter.
     */

    public void componentHidden( ComponentEvent event )
    {
        view.onHide();
    }

    /**
     * Shows a dialog with choices some common number of action result choices.
     *
     * @return  1 for OK, 2 for cancel, 4 for yes, 8 for no.
     */

    public int messageBox(
            String strText,
            String strTitle,
            short eStyle )
    {
        // prevent interuptions of the controller
        getLock();

        // loop to prevent controller disconnects
        boolean bFocus = isFocus();
        boolean bChildActive = m_bChildActive;

        // continue, but with soft-spoken interruptions
        try
        {
            byte eReturn = -1;                       // derived from the button style when no icon is given
            // The high byte picks the icon and the low byte the buttons; for example, 0x020C gives
            // an error icon with Yes/No.
            switch ( eStyle & 0xFF00 )
            {
            case 256:
                eReturn = JOptionPane.INFORMATION_MESSAGE;
                break;

            case 512:
                eReturn = JOptionPane.ERROR_MESSAGE;
                break;

            case 768:
                eReturn = JOptionPane.QUESTION_MESSAGE;
                break;

            case 1024:
                eReturn = JOptionPane.WARNING_MESSAGE;
                break;
            }

            // check for basics
            short eChoice = (short) ( eStyle & 0xFF );
            if ( eReturn == -1 )
            {
                // With no icon style, an OK-only box shows information and any other shows a
                // question.
                eReturn = (byte) ( ( eChoice == 1 ) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.QUESTION_MESSAGE );
            }

            childIsActive();
            switch ( eChoice )
            {
            case 1:
                showDialog( strText, strTitle, JOptionPane.DEFAULT_OPTION, eReturn );
                return 1;

            case 3:
                if ( showDialog( strText, strTitle, JOptionPane.OK_CANCEL_OPTION, eReturn ) == 0 )
                {
                    return 1;
                }
                else
                {
                    return 2;
                }

            case 12:
                if ( showDialog( strText, strTitle, JOptionPane.YES_NO_OPTION, eReturn ) == 0 )
                {
                    return 4;
                }
                else
                {
                    return 8;
                }

            case 14:
                switch ( showDialog( strText, strTitle, JOptionPane.YES_NO_CANCEL_OPTION, eReturn ) )
                {
                case 0:                                         // JOptionPane.YES_OPTION
                    return 4;
                case 1:                                         // JOptionPane.NO_OPTION
                    return 8;
                default:                                        // cancel or closed
                    ;
                }
                // Cancel or close in a Yes/No/Cancel box falls through to return 2.
                break;

            default:
                throw new IllegalArgumentException( "Invalid Message Box Style: " + eChoice );
            }
        }
        finally
        {
            // wind the message box
            m_bChildActive = bChildActive;
            if ( bFocus )
            {
                requestFocus();
            }
            else
            {
                checkActive();
            }
            releaseLock();
        }
        return 2;
    }

    /**
     * Shows a dialog with choices some common number of action result choices.
     */

    private int showDialog(
            String strText,
            String strTitle,
            int nOption,
            int nVersion )
    {
        Toolkit.getDefaultToolkit().beep();
        if ( nOption == JOptionPane.DEFAULT_OPTION )
        {
            JOptionPane.showMessageDialog( m_container, strText, strTitle, nVersion );
        }
        else
        {
            return JOptionPane.showConfirmDialog( m_container, strText, strTitle, nOption, nVersion );
        }
        return 0;
    }

    /**
     * MouseListener Entry parses out important mouse handling details.
     */

    public void mouseClicked( MouseEvent event )
    {
        getStatus( null, event );
    }

    /**
     * MouseMotionListener Entry parses out important mouse handling details.
     */

    public void mouseDragged( MouseEvent event )
    {
        getStatus( null, event );
    }

    /**
     * MouseListener Entry parses out important mouse handling details.
     */

    public void mouseEntered( MouseEvent event )
    {
        getStatus( null, event );
    }

    /**
     * MouseListener Entry parses out important mouse handling details.
     */

    public void mouseExited( MouseEvent event )
    {
        getStatus( null, event );
    }

    /**
     * MouseMotionListener Entry parses out important mouse handling details.
     */

    public void mouseMoved( MouseEvent event )
    {
        getStatus( null, event );
    }

    /**
     * MouseListener Entry parses out important mouse handling details.
     */

    public void mousePressed( MouseEvent event )
    {
        getStatus( null, event );
    }

    /**
     * MouseListener Entry parses out important mouse handling details.
     */

    public void mouseReleased( MouseEvent event )
    {
        getStatus( null, event );
    }

    /**
     * Signal from a MouseWheelListener.
     */

    public void mouseWheelMoved( int nWheel )
    {
        boolean locked = false;
        try
        {
            if ( locked = lockGroup() )
            {
                controller.scrollWheel( nWheel, 1, 1 );
            }
        }
        finally
        {
            if ( locked )
            {
                releaseLock();
            }
        }
    }

    /**
     * Completely paints the GUI.
     * <p>
     *
     * @param   graphics    The Graphics outlet for drawing.
     */

    public void paint( Graphics graphics )
    {
        // avoid paints when not active
        if ( !isRepaint() )
        {
            return;
        }

        Rectangle rcClip = graphics.getClipBounds();
        Object sync = m_container.getTreeLock();
        synchronized ( sync )
        {
            try
            {
                if ( lockGroup() )
                {
                    view.checkLayout();                   // specific case for massive layout changes
                    DrawingContext dcDraw = getDC( m_container, graphics, this, false );
                    view.paint( dcDraw, rcClip.x, rcClip.y, rcClip.width, rcClip.height );
                    jdkAdapter.releaseDC( dcDraw );
                }
            }
            catch ( Exception exception )
            {
                exception.printStackTrace();
            }
            finally
            {
                releaseLock();
            }
        }
    }

    /**
     * For special screen graphics; specific caches are not reqired.
     * <p>
     *
     * @param   graphics    The Graphics outlet for drawing.
     */

    public void paintSelections( Graphics graphics )
    {
        // avoid paints when not active
        if ( !isRepaint() )
        {
            return;
        }

        Rectangle rcClip = graphics.getClipBounds();
        Object sync = m_container.getTreeLock();
        synchronized ( sync )
        {
            try
            {
                if ( lockGroup() )
                {
                    view.checkLayout();                   // specific case for massive layout changes
                    DrawingContext dc = getDC( m_container, graphics, this, false );
                    view.paintSelections( dc, rcClip.x, rcClip.y, rcClip.width, rcClip.height );
                    jdkAdapter.releaseDC( dc );
                }
            }
            finally
            {
                releaseLock();
            }
        }
    }

    /**
     * Frees links to the passed DrawingContext for pooling access.
     */

    public void release( DrawingContext dc )
    {
        jdkAdapter.releaseDC( dc );
    }

    /**
     * Removes a Component from a container.
     */

    public void remove(
            Object oComponent,
            boolean bUseExternalComponents )
    {
        removeComponent(
                ( oComponent instanceof Component )
                ? (Component) oComponent
                : ( (BaseComponentAdapter) ( (BaseView2) oComponent ).getAdapter() ).m_container,
                        bUseExternalComponents );
    }

    /**
     * Requests that <code>Listeners</code> be removed
     */

    public void removeListeners( Object oComponent )
    {
        if ( oComponent instanceof Component )
        {
            removeListeners( (Component) oComponent );
        }
    }

    public void removeListeners( Component component )
    {
        m_listenerForwarder.removeListeners( component );
    }

    /**
     * Requests the focus from the active GUI adapter.
     */

    public void requestFocus()
    {
        if ( !isFocus() )
        {
            m_container.requestFocus();
        }
    }

    /**
     * Symantics for causing a repaint.
     * <p>
     *
     * @param   x   The X-location of a gui change
     * @param   y   The Y-location of a gui change
     * @param   cx  The width area of the GUI change
     * @param   cy  The height of the area of the GUI change
     */

    public void repaint(
            int x,
            int y,
            int cx,
            int cy )
    {
        m_container.repaint( x, y, cx, cy );
    }

    /**
     * Main entry for the thread queue.
     */

    public void run()
    {
        Object sync = m_container.getTreeLock();
        synchronized ( sync )
        {
            boolean locked = false;
            try
            {
                if ( ( locked = lockGroup() ) && m_bUpdatePending )
                {
                    // Replays the saved drag event at most once per 100 ms while the button is
                    // held, so auto-scroll keeps moving even when the mouse is still;
                    // m_lastDragTime throttles it and getStatus refreshes it.
                    if ( m_bDown &&
                            ( ( System.currentTimeMillis() - m_lastDragTime ) >= 100 ) &&
                            ( m_pendingEvent != null ) )
                    {
                        m_lastDragTime = System.currentTimeMillis();
                        getStatus( m_dragEvent, m_pendingEvent );
                    }
                    if ( view != null )
                    {
                        view.updateGUI();
                    }
                }
            }
            finally
            {
                // Cleared in finally even when the lock is not taken, so a later updateGUILater
                // can queue a new run; without this the pending flag would stay set and block all
                // updates.
                m_bUpdatePending = false;
                if ( locked )
                {
                    releaseLock();
                }
            }
        }
    }

    /**
     * Resets the select-change symantics for a button click.
     *
     * @param   bAllowChangeSelection   If true, the next type selection change is made without regard for current selection.
     */

    public void setAllowChangeSelection( boolean bAllowChangeSelection )
    {
        m_bAllowChangeSelection = bAllowChangeSelection;
    }

    /**
     * Sets the GUI adapter bounds.
     * <p>
     *
     * @param   x   The new origin X of the ViewAdapter.
     * @param   y   The new origin Y of the ViewAdapter.
     * @param   cx  The new width of the ViewAdapter.
     * @param   cy  The new height of the ViewAdapter.
     */

    public void setBounds(
            int x,
            int y,
            int cx,
            int cy )
    {
        m_container.setBounds( x, y, cx, cy );
    }

    /**
     * Sets the activation state of a child.
     */

    public void setChildActive( boolean bActive )
    {
        m_bChildActive = bActive;
    }

    /**
     * Establishes the Container to work with.
     *
     * @param   c   The Container to adapt to.
     */

    public void setContainer( Container c )
    {
        // check for valid repaint manager
        if ( c != null )
        {
            // Taken from the container for updateView; it stays unset until a non-null container
            // is given.
            m_manager = RepaintManager.currentManager( c );
        }

        // update Listener adapters
        if ( m_container != c )
        {
            // Listeners move from the old container to the new one, so events come only from the
            // current container.
            if ( m_container != null )
            {
                removeListeners( m_container );
            }
            m_container = c;
            if ( m_container != null )
            {
                addListeners( m_container );
            }
        }
    }

    /**
     * Puts the ViewAdapter in a shown/hidden state
     * <p>
     *
     * @param   bShown    true indicates display.
     */

    public void setVisible( boolean bShown )
    {
        m_container.setVisible( bShown );
    }

    /**
     * Signal from a <code>TextListener</code> stating that a text value changed.
     */

    public void textValueChanged( TextEvent event )
    {
        if ( controller != null )
        {
            controller.textValueChanged( (MouseEventAware) event.getSource() );
        }
    }

    /**
     * Updates the GUI in response to Views telling that changes have incurred.
     */

    public void updateGUILater()
    {
        // Coalesces requests: only the first call after a run queues this on the event thread.
        // Before layout is ready the flag stays set, and lockGroup queues the run once canLayout
        // turns true.
        if ( !m_bUpdatePending )
        {
            m_bUpdatePending = true;
            if ( m_bLayoutReady )
            {
                SwingUtilities.invokeLater( this );
            }
        }
    }

    /**
     * Symantics for making the screen reflective of a View.
     *
     * <p>
     * Paints the dirty regions of the repaint manager immediately.
     * </p>
     */

    public void updateView()
    {
        m_manager.paintDirtyRegions();
    }

    /**
     * Prevent the calling thread from interfering with other threads.
     */

    boolean lockGroup()
    {
        // Retries while the group changes between getGroup and getLock, so the lock held on return
        // always belongs to the current group. Returns false with no lock held when the group is
        // null or the adapter is destroyed.
        while ( !destroyed )
        {
            LocaleContext group = getGroup();
            if ( group == null )
            {
                return false;
            }
            group.getLock();
            if ( group == getGroup() )
            {
                if ( !destroyed )
                {
                    group.useThreadPool();
                    // The assignment inside the condition latches m_bLayoutReady once; an update
                    // requested before layout was possible is re-issued here by clearing and
                    // re-setting the pending flag.
                    if ( ( !m_bLayoutReady ) && ( m_bLayoutReady = canLayout() ) && m_bUpdatePending )
                    {
                        m_bUpdatePending = false;
                        updateGUILater();
                    }
                    applyBounds();
                    return true;
                }
            }
            // The group changed or the adapter was destroyed while waiting, so the wrong lock is
            // released before retrying.
            group.releaseLock();
        }
        return false;
    }

    /**
     * Recomputes the active state and schedules a GUI update when it changes.
     */

    public void checkActive()
    {
        // Activity is the OR of focus, child focus and the platform flag; a GUI update is
        // requested only when this changes.
        if ( ( m_bFocus | m_bChildActive | s_bChildIsAlwaysActive ) != m_bActive )
        {
            m_bActive = m_bFocus | m_bChildActive | s_bChildIsAlwaysActive;
            updateGUILater();
        }
    }

    void resetDrag()
    {
        m_bDown = false;
        if ( m_lastDragTime != 0 )
        {
            m_lastDragTime = 0;
        }
    }

    /**
     * Adds a Component to a container.
     */

    private void insertComponent(
            Component component,
            boolean bUseExternalComponents,
            int nIndex )
    {
        if ( bUseExternalComponents )
        {
            addListeners( component );
        }
        // An index past the end becomes -1, which appends.
        if ( ( nIndex != -1 ) && ( nIndex >= m_container.getComponentCount() ) )
        {
            nIndex = -1;
        }
        m_container.add( component, nIndex );
    }

    private int blend(
            Color c1,
            Color c2,
            float fRatio )
    {
        // Linear mix weighted toward c1; for example, with a ratio of 0.35, channels 200 and 0
        // give 200*0.35 + 0*0.65 + 0.5 = 70.5, which truncates to 70.
        float fRatioMirror = 1.0F - fRatio;
        return Palette.RGB(
                (int) ( ( c1.getRed() * fRatio ) + ( c2.getRed() * fRatioMirror ) + 0.5 ),
                (int) ( ( c1.getGreen() * fRatio ) + ( c2.getGreen() * fRatioMirror ) + 0.5 ),
                (int) ( ( c1.getBlue() * fRatio ) + ( c2.getBlue() * fRatioMirror ) + 0.5 ) );
    }

    private int toRgb( Color clr )
    {
        return Palette.RGB( clr.getRed(), clr.getGreen(), clr.getBlue() );
    }

    private void loadCursors()
    {
        if ( m_ahCursors == null )
        {
            UIResources wi = UIResources.lockAndGetResources( getGroup() );
            // Slots 0 to 38 are fixed; createCursor places user cursors from index 39 up, growing
            // the array by 8 when it is full.
            m_ahCursors = new Cursor[39];
            m_ahCursors[0] = Cursor.getDefaultCursor();
            m_ahCursors[1] = Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR );
            m_ahCursors[2] = Cursor.getPredefinedCursor( Cursor.NE_RESIZE_CURSOR );
            m_ahCursors[3] = Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR );
            m_ahCursors[4] = Cursor.getPredefinedCursor( Cursor.SE_RESIZE_CURSOR );
            m_ahCursors[5] = Cursor.getPredefinedCursor( Cursor.S_RESIZE_CURSOR );
            m_ahCursors[6] = Cursor.getPredefinedCursor( Cursor.SW_RESIZE_CURSOR );
            m_ahCursors[7] = Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR );
            m_ahCursors[8] = Cursor.getPredefinedCursor( Cursor.NW_RESIZE_CURSOR );
            m_ahCursors[9] = Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR );
            m_ahCursors[10] = Cursor.getPredefinedCursor( Cursor.N_RESIZE_CURSOR );
            m_ahCursors[11] = Cursor.getPredefinedCursor( Cursor.W_RESIZE_CURSOR );
            m_ahCursors[12] = Cursor.getPredefinedCursor( Cursor.HAND_CURSOR );
            m_ahCursors[13] = Cursor.getPredefinedCursor( Cursor.TEXT_CURSOR );

            // custom cursors
            m_ahCursors[14] = ImageLoader.getCursor( wi, 1073741843 );
            m_ahCursors[15] = ImageLoader.getCursor( wi, 1073741824 );
            m_ahCursors[16] = ImageLoader.getCursor( wi, 1073741825 );
            m_ahCursors[17] = ImageLoader.getCursor( wi, 1073741826 );
            m_ahCursors[18] = ImageLoader.getCursor( wi, 1073741827 );
            m_ahCursors[19] = ImageLoader.getCursor( wi, 1073741828 );
            m_ahCursors[20] = ImageLoader.getCursor( wi, 1073741829 );
            m_ahCursors[21] = ImageLoader.getCursor( wi, 1073741830 );
            m_ahCursors[22] = ImageLoader.getCursor( wi, 1073741831 );
            m_ahCursors[23] = ImageLoader.getCursor( wi, 1073741832 );
            m_ahCursors[24] = ImageLoader.getCursor( wi, 1073741833 );
            m_ahCursors[25] = ImageLoader.getCursor( wi, 1073741834 );
            m_ahCursors[26] = ImageLoader.getCursor( wi, 1073741835 );
            m_ahCursors[27] = ImageLoader.getCursor( wi, 1073741837 );
            m_ahCursors[28] = ImageLoader.getCursor( wi, 1073741839 );
            m_ahCursors[29] = ImageLoader.getCursor( wi, 1073741840 );
            m_ahCursors[30] = ImageLoader.getCursor( wi, 1073741841 );
            m_ahCursors[31] = ImageLoader.getCursor( wi, 1073741842 );
            m_ahCursors[32] = ImageLoader.getCursor( wi, 1073741844 );
            m_ahCursors[33] = ImageLoader.getCursor( wi, 1073741845 );
            m_ahCursors[34] = ImageLoader.getCursor( wi, 1073741846 );
            m_ahCursors[35] = ImageLoader.getCursor( wi, 1073741836 );
            m_ahCursors[36] = ImageLoader.getCursor( wi, 1073741838 );
            m_ahCursors[37] = ImageLoader.getCursor( wi, 1073741847 );
            m_ahCursors[38] = ImageLoader.getCursor( wi, 1073741848 );
        }
    }

    private void applyBounds()
    {
        if ( m_bLayoutDirty )
        {
            // update if the client rects differ
            try
            {
                m_bLayoutDirty = false;
                Rectangle rcClient = m_container.getBounds();
                // Relayout only when the size changed; errors are ignored because a later doLayout
                // will retry.
                if ( ( width != rcClient.width ) || ( height != rcClient.height ) )
                {
                    // a change was found; so... assign, invalidate, and update
                    width = rcClient.width;
                    height = rcClient.height;
                    invalidateLayout();
                    view.checkLayout();
                }
            }
            // ignore any errors; if changes occur during layout, the method will incur a later update
            catch ( Throwable t )
            {
            }
        }
    }

    /**
     * Private wrapper designed to simplified general CA issues
     *
     * @return A reference to the Mouser which takes care of the mouser processing details.
     */

    private MouseTool getMouser()
    {
        return controller.getMouser();
    }

    private Object getDragSource()
    {
        return controller.getDragSource();
    }

    private boolean canLayout()
    {
        // Layout needs a non-empty size, a showing container and the event dispatch thread.
        return ( width > 0 ) && ( height > 0 ) && ( m_container != null ) && m_container.isShowing() && SwingUtilities.isEventDispatchThread();
    }

    private boolean dispatchMove()
    {
        boolean b = false;
        if ( m_lastDragTime != 0 )
        {
            m_lastDragTime = System.currentTimeMillis();
        }
        Object dragger = getDragSource();
        MouseTool mouser = getMouser();
        // Moves are dispatched only while down, or when the mouser wants moves with the button up,
        // and only while selection changes are allowed.
        if ( m_bAllowChangeSelection && ( m_bDown || mouser.wantMovesWithMouseUp() ) )
        {
            if ( mouser.wantViewAutoScrolling() )
            {
                view.checkScroll(
                        ( dragger != null ) && ( dragger instanceof MouseTool ) ? (MouseTool) dragger : mouser,
                                m_nMouseX, m_nMouseY );
            }
            b = mouser.move();
        }
        return b;
    }

    private void notifyMouser( boolean bSaveDown )
    {
        if ( controller != null )
        {
            controller.checkMouser( bSaveDown );
        }
    }

    private void removeComponent(
            Component component,
            boolean bUseExternalComponents )
    {
        Rectangle rc = component.getBounds();
        m_container.remove( component );
        if ( bUseExternalComponents )
        {
            removeListeners( component );
        }
        // The bounds are read before removal so the area it left is repainted.
        m_container.repaint( rc.x, rc.y, rc.width, rc.height );
        if ( component instanceof UiComponent )
        {
            getUIComponent( component ).destroy();
        }
    }

    private Cursor currentCursor()
    {
        // Valid only after loadCursors; -1 means no cursor.
        return ( m_nCurrentCursor != -1 ) ? m_ahCursors[m_nCurrentCursor] : null;
    }

    public short setCursor( short nCursor )
    {
        loadCursors();
        short nSaveCursor = m_nCursor;
        m_nCursor = nCursor;
        applyCursor();
        return nSaveCursor;
    }

    private void applyCursor()
    {
        loadCursors();
        short nCursor = m_nCursor;
        // -1 means no explicit cursor, so the mouser's cursor is used.
        if ( nCursor == -1 )
        {
            nCursor = getMouser().getCursor();
        }
        if ( ( nCursor != m_nCurrentCursor ) && ( m_container != null ) )
        {
            m_nCurrentCursor = nCursor;
            if ( nCursor != -1 )
            {
                m_container.setCursor( m_ahCursors[nCursor] );
            }
        }
    }

    public short createCursor(
            ResourceFile module,
            int nCursorID )
    {
        if ( GraphicsEnvironment.isHeadless() )
        {
            return 0;
        }
        loadCursors();
        int n, nLen = m_ahCursors.length;
        Cursor[] ahTemp;
        // user cursors follow the 39 predefined ones
        for ( n = 39; n < nLen; n++ )
        {
            if ( m_ahCursors[n] == null )
            {
                break;
            }
        }
        if ( n == m_ahCursors.length )
        {
            ahTemp = new Cursor[nLen + 8];
            System.arraycopy( m_ahCursors, 0, ahTemp, 0, nLen );
            m_ahCursors = ahTemp;
        }
        m_ahCursors[n] = ImageLoader.getCursor( module, nCursorID );
        return (short) n;
    }

    public void deleteCursor( short nCursor )
    {
        // The 39 built-in cursors can never be deleted.
        if ( nCursor < 39 )
        {
            return;
        }
        m_ahCursors[nCursor] = null;
    }

    public Icon createImageIcon(
            ResourceFile module,
            int nID,
            int argbTransparent )
    {
        return new ImageIconAdapter( ImageLoader.getImageIcon( module, nID, new Color( argbTransparent ) ) );
    }

    public void checkController()
    {
        notifyMouser( m_bDown );
        applyCursor();
    }

    /**
     * Creates an ImageSource adapter for GUI file support.
     *
     * @param   buffer      A buffer containing file data.
     * @param   fileReader  The reader embodying the specifications for the ImageSource.
     *
     * @return  A new ImageSource.
     */

    public ImageSource createImageAdapter(
            ByteBuffer buffer,
            ImageFormat fileReader )
    {
        return new ImageLoader2( buffer, fileReader );
    }

    public Shape3 getShapeAdapter(
            ShapeSpec pfield,
            ImageObserver observer )
    {
        // retrieve/create an object form the pool
        if ( pfield.m_eType == 1 )
        {
            // Type 1 fields are keyed by their shape as well as the field and observer.
            m_objectKeyBiSimple.set( pfield.m_eShape, pfield, observer );
        }
        else
        {
            m_objectKeyBiSimple.set( pfield, observer );
        }
        ObjectCache cacheObjects = getShapeCache();
        ObjectShape s = (ObjectShape) cacheObjects.get( m_objectKeyBiSimple );
        if ( s == null )
        {
            s = new ObjectShape( pfield, observer );
            cacheObjects.add( s );
        }
        ObjectShape result = s;
        // The shared key is cleared after use so the cache entry does not keep the field and
        // observer reachable through it.
        m_objectKeyBiSimple.clear();
        return result;
    }

    /**
     * Runs on the thread pool to request a GUI update once the group lock is held.
     */

    class LayoutRunnable
    implements Runnable
    {

        /**
         * Set while the runnable is queued.
         */

        transient boolean m_bPending;

        public void run()
        {
            LocaleContext group;
            do
            {
                // reset the flag
                synchronized ( this )
                {
                    // Cleared before the lock is taken, so a doLayout arriving during the wait
                    // queues another pass and no layout request is lost.
                    m_bPending = false;
                }

                // attempt exec
                group = getGroup();
                if ( group == null )
                {
                    return;
                }
                group.getLock();
                // Same retry as lockGroup: the group may be replaced while this thread waits for
                // its lock.
                if ( group == getGroup() )
                {
                    break;
                }
                group.releaseLock();
            }
            while ( true );
            updateGUILater();

            // release thread pool
            group.releaseLock();
        }
    }

    /**
     * Internal class for style drag n' drop
     */

    class DefaultDropTarget
    implements DragDropSource
    {

        /**
         * The mouser forced while a drag event is processed.
         */

        DropTargetMouser m_mouser;

        public void addDragDropListener( EventTarget listener )
        {
        }

        public void removeDragDropListener( EventTarget listener )
        {
        }

        public Cursor processDragDropEvent( DragEvent event )
        {
            // The forced mouser is active only while the drag event is processed and is ended on
            // every path.
            controller.beginForcedMouser( m_mouser );
            switch ( event.getID() )
            {
            // Event IDs follow toMouseEvent: 1 is drop, 2 is over, 3 is enter, 4 is exit.
            case 3:
                Cursor result = dragEnter( event );
                controller.endForcedMouser();
                return result;
            case 4:
                result = dragExit( event );
                controller.endForcedMouser();
                return result;
            case 2:
                result = dragOver( event );
                controller.endForcedMouser();
                return result;
            case 1:
                result = drop( event );
                controller.endForcedMouser();
                return result;
            }
            Cursor result = null;
            controller.endForcedMouser();
            return result;
        }

        public Point getLocationOnScreen()
        {
            return getContainer().getLocationOnScreen();
        }

        DefaultDropTarget( DropTargetMouser mouser )
        {
            m_mouser = mouser;
        }
    }

}

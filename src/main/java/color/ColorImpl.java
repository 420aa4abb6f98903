package color;

// we use immutable colors so they can be shared among APIs.
// instead of mutable colors that need to be copied before changing.
public abstract class ColorImpl {

    protected ColorImpl(TransformModel transformModel) {
        this.transformModel = transformModel;
    }

    protected ColorImpl() {
        this(null);
    }

    protected abstract ColorImpl clone(TransformModel transformModel);

    /**
     * Colors are never changed in place. The result is always a new color whose model holds this
     * color's commands first, then the new ones.
     */
    public ColorImpl transform(TransformModel transformModel) {
        // A read-only model cannot change later, so it can be shared as is; anything else is
        // copied into a new model.
        if (this.transformModel == null && transformModel.isReadOnly())
            // if no existing transform command and new command is read-only, don't clone the model
            return clone(transformModel);
        else {
            // create a new readonly model that combines both
            final TransformModel combinedModel = new TransformModel();
            if (this.transformModel != null)
                combinedModel.add(this.transformModel);
            combinedModel.add(transformModel);
            // The combined model is frozen so the new color can keep it without a copy.
            return clone(combinedModel.setReadOnly());
        }
    }

    @SuppressWarnings({
            "MethodDoesntCallSuperMethod"
    })
    public int getRGB() {
        return 0;
    }

    @Override
    @SuppressWarnings({
            "SimplifiableIfStatement"
    })
    public boolean equals(Object o) {
        if (!canEqual(o))
            return false;

        if (this.transformModel != null && ((ColorImpl) o).transformModel != null)
            return this.transformModel.equals(((ColorImpl) o).transformModel);
        else
            return this.transformModel == ((ColorImpl) o).transformModel;
    }

    /**
     * The types must match, or one must be a subclass that also accepts this object, so that
     * equals stays symmetric across subclasses.
     */
    protected boolean canEqual(Object other) {
        if (other == null) return false;
        final Class<?> c1 = this.getClass(), c2 = other.getClass();
        return c1 == c2 || c1.isAssignableFrom(c2) && (((ColorImpl) other).canEqual(this));
    }

    @Override
    public int hashCode() {
        return transformModel != null ? transformModel.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ColorImpl(m_transformModel=" + this.transformModel + ")";
    }

    final private TransformModel transformModel;
}

/*
 * Gives copyable models a clone path: clone calls duplicate, which asks newInstance for a fresh
 * object and then has that object copy from this one. newInstance throws
 * UnsupportedOperationException here, so cloning works only in subclasses that override it; clear,
 * copy and shrink do nothing by default. The inner adapter sends each Copyable call on to its
 * enclosing ModelBase.
 */
package app.codec;

public class ModelBase extends AdapterBase implements Copyable {
	static Class[] cloneArgTypes;
	static Class[] copyArgTypes;
	static Class copyContextClass;
	static Class copySourceClass;
	static Class[] newInstanceArgTypes;

	static {
		Class[] argTypes = new Class[1];
		Class cls = copyContextClass;
		if (cls == null) {
			cls = new CopyContext[0].getClass().getComponentType();
			copyContextClass = cls;
		}

		argTypes[0] = cls;
		newInstanceArgTypes = argTypes;

		Class[] argTypes1 = new Class[2];
		Class cls1 = copySourceClass;
		if (cls1 == null) {
			cls1 = new CopySource[0].getClass().getComponentType();
			copySourceClass = cls1;
		}

		argTypes1[0] = cls1;

		Class cls2 = copyContextClass;
		if (cls2 == null) {
			cls2 = new CopyContext[0].getClass().getComponentType();
			copyContextClass = cls2;
		}

		argTypes1[1] = cls2;
		copyArgTypes = argTypes1;

		Class[] argTypes2 = new Class[1];
		Class cls3 = copyContextClass;
		if (cls3 == null) {
			cls3 = new CopyContext[0].getClass().getComponentType();
			copyContextClass = cls3;
		}

		argTypes2[0] = cls3;
		cloneArgTypes = argTypes2;
	}

	public ModelBase() {
	}

	protected ModelBase(ModelBase adapterBase, CopyContext copyContext) {
		super(adapterBase, copyContext);
	}

	public void clear() {
	}

	public void copy(CopySource adapterBase, CopyContext copyContext) {
	}

	/**
	 * newInstance must come before copy, because copy fills the new object from this one; without
	 * an override, newInstance throws and so does clone.
	 */
	protected CopySource duplicate(CopyContext copyContext) {
		Copyable iCopy = this.newInstance(copyContext);
		iCopy.copy(this, copyContext);
		return iCopy;
	}

	public final CopySource clone(CopyContext copyContext) {
		return this.duplicate(copyContext);
	}

	public Copyable newInstance(CopyContext copyContext) {

		throw new UnsupportedOperationException();
	}

	public void shrink() {
	}

	protected abstract class InnerAdapter extends AdapterBase.InnerAdapter
			implements Copyable {
		private ModelBase getOuter() {
			return ModelBase.this;
		}

		public void clear() {
			getOuter().clear();
		}

		public Copyable newInstance(CopyContext copyContext) {
			return (Copyable) this.fromOuter(getOuter().newInstance(copyContext));
		}

		public void copy(CopySource adapterBase, CopyContext copyContext) {
			// Unwraps the source adapter to its own outer ModelBase, and a null source stays null;
			// a source that is not an InnerAdapter fails the cast with ClassCastException.
			getOuter().copy(adapterBase != null ? ((InnerAdapter) adapterBase).getOuter() : null, copyContext);
		}

		public void shrink() {
			getOuter().shrink();
		}

		protected InnerAdapter() {
			super();
		}
	}
}

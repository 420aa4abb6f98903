package app.formula2;

import app.codec.LocaleContext;
import app.codec.ResourceFile;

/**
 * The localized names of the functions, by the resource id each function keeps
 * (BuiltinFunction.resourceId). The functions of the table have no localized names (their ids
 * are negative), so the table is empty and every function keeps its own name.
 */
public class FunctionResources extends ResourceFile
{
	private static final String[] s_names = {};
	private static int s_classId = allocateId();

	protected FunctionResources()
	{
		super(s_classId);
	}

	/** The function names of the UI locale lcid. */
	public static FunctionResources getResources(LocaleContext context, int lcid)
	{
		// lcid is not used, so every locale gets the same table.
		return new FunctionResources();
	}

	public String getResourceData(int id)
	{
		// While the table is empty every id, negative or not, gives null.
		return id >= 0 && id < s_names.length ? s_names[id] : null;
	}
}

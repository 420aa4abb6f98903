/*
 * Holds a resource class and a numeric id, and turns them into text by looking the id up in that
 * class's ResourceFile resources for a locale, substituting up to three string arguments. Every
 * public text method ends in format. format falls back to the default Object text when no class is
 * set, when the lookup yields null or when it throws.
 */
package app.codec;

public class ResourceMessage
{
  Class resourceClass;
  int resourceId;

  protected ResourceMessage()
  {
  }

  public ResourceMessage(Class paramClass, int paramInt)
  {
    this.resourceClass = paramClass;
    this.resourceId = paramInt;
  }

  public String toString()
  {
    // Uses the locale returned by LocaleContext.findAvailable(true).
    return toString(LocaleContext.findAvailable(true));
  }

  public String toString(String[] paramArrayOfString)
  {
    return format(LocaleContext.findAvailable(true), paramArrayOfString, false);
  }

  public String toString(LocaleContext paramLocaleContext)
  {
    return format(paramLocaleContext, null, false);
  }

  private String format(LocaleContext paramLocaleContext, String[] paramArrayOfString, boolean paramBoolean)
  {
    // With assertions off, an array longer than three reaches the default branch, and only its
    // first three arguments are used.
    assert ((paramArrayOfString == null) || (paramArrayOfString.length < 4)) : "Formatting resource strings with more than three arguments isn't supported.";
    String localString = null;
    if (this.resourceClass != null)
      try
      {
        // A null or empty argument array takes the plain getString path with no substitution.
        if ((paramArrayOfString != null) && (paramArrayOfString.length > 0))
          switch (paramArrayOfString.length)
          {
          case 1:
            localString = ResourceFile.getResources(this.resourceClass, paramLocaleContext, paramBoolean).formatString(this.resourceId, paramArrayOfString[0]);
            break;
          case 2:
            localString = ResourceFile.getResources(this.resourceClass, paramLocaleContext, paramBoolean).formatString(this.resourceId, paramArrayOfString[0], paramArrayOfString[1]);
            break;
          default:
            localString = ResourceFile.getResources(this.resourceClass, paramLocaleContext, paramBoolean).formatString(this.resourceId, paramArrayOfString[0], paramArrayOfString[1], paramArrayOfString[2]);
          }
        else
          localString = ResourceFile.getResources(this.resourceClass, paramLocaleContext, paramBoolean).getString(this.resourceId);
      }
      catch (Throwable localThrowable)
      {
        // With assertions off, the exception is swallowed and localString stays null, so the
        // fallback below applies.
        assert (false) : "Unexpected exception in error message handling";
      }
    return localString != null ? localString : super.toString();
  }

  public final String toLocalizedString()
  {
    return toLocalizedString(LocaleContext.findAvailable(true));
  }

  public String toLocalizedString(LocaleContext paramLocaleContext)
  {
    // Differs from toString(LocaleContext) only in passing true as the last getResources argument.
    return format(paramLocaleContext, null, true);
  }
}

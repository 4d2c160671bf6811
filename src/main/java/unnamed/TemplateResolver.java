package unnamed;

/** Resolves text templates. */
public interface TemplateResolver
{
  /** Resolves the template parts to a string. */
  String resolve(String[] input, boolean perfect);

  /** Resolves the template parts to a string. */
  String resolveText(String[] input, boolean perfect);

  /** Resolves the template parts to a string. */
  String resolveString(String[] input, boolean perfect);

  /** Resolves the template parts to an object. */
  Object resolveObject(String[] var, boolean optSpots);
}

package unnamed;

public interface ThreadProvider {
  public Thread getThread();
  public ProcessContext getContext();
}

package unnamed;

/**
 * Data access for records through registered handlers
 * 
 */
public abstract class RecordAccessor extends DataAccess {

  /**
   * Database session
   */
  DatabaseConnection session = null;
  
  /**
   * Handler registry
   */
  ExportHandlerRegistry registry = null;
  
  /**
   * Retrieves data defined by reference object
   * @param typeId int
   * @param object KindedCopyable
   * @return Result
   */
  public final Result saveRecord(final int typeId, final Persistable object) throws ServiceException {
    // Every method here looks up the handler by type ID and passes the handler's result through
    // checkResult.
    return checkResult(registry.getHandler(typeId).checkObject(session, object), true);
  }
  
  /**
   * Retrieves data as String
   * @param typeId int
   * @param primaryId int
   * @return String
   */
  public final String getLabelAt(final int typeId, final int primaryId) throws ServiceException {
    // Only the user field of the checked result is returned.
    return checkResult(registry.getHandler(typeId).
        checkLockedObject(session, primaryId, client)).user;
  }

  /**
   * Retrieves data as integer
   * @param typeId int
   * @param hasHidden int
   * @param primeColumn int
   * @return Result
   */
  public final int indexOf(final int typeId, final int hasHidden, final int primeColumn) throws ServiceException {
    // The first value of the result is parsed to an int.
    return StringUtils.toInt(checkResult(registry.getHandler(typeId).
        countSets(session, hasHidden, primeColumn)).firstValue());
  }

  /**
   * Retrieves deleted flag
   * @param objectType int
   * @param primaryId int
   * @return Result
   */
  public final Result deleteRange(final int objectType, final int primaryId) throws ServiceException {
    // A deleted role (0) is no longer a role of its users, so the user list is read anew.
    if (objectType == 0) {
      setValues(22, null, false);
      setValues(22, null, true);
    }
    // This delegates to the handler's deleteObject, passing the client.
    return checkResult(registry.getHandler(objectType).deleteObject(
        session, primaryId, client));
  }

  /**
   * Retrieves single database record
   * @param typeId int
   * @param primaryId int
   * @return KindedCopyable
   */
  public final Persistable getRecord(final int typeId, final int primaryId) throws ServiceException {
    AbstractDbObjectStore handler = registry.getHandler(typeId);
    // The handler resolves the context before the fetch.
    Result dataArray = checkResult(handler.getObjectFor(session, primaryId, handler.getColumnIndex(this.context)));
    // Null data also fails the instanceof test and is reported.
    if (!(dataArray.data instanceof Persistable)) {
      // Fail
      reportUnexpected(dataArray.data);
    }    
    return (Persistable)dataArray.data;
  }
  
  /**
   * Resolves database {@link ItemList} 
   * @param typeId int
   * @param primaryId int
   * @param currentCount int
   * @return {@link ItemList} 
   */
  public final ChildList getRecordRange(final int typeId, final int primaryId, final int currentCount) throws ServiceException {
    AbstractDbObjectStore handler = registry.getHandler(typeId);
    // The data is cast to ItemList without a type check.
    return (ChildList)checkResult(handler.getWhereUsed(session, primaryId, 
        handler.getColumnIndex(context), currentCount)).data;
  }
  
  /**
   * updates database record
   * @param typeId int
   * @param identity int
   * @param lockRequest LockRequest
   * @param layer boolean
   * @param oper boolean
   * @param range boolean
   * @param mergeAlgorithm boolean
   * @return Result
   */
  public final Result execute(final int     typeId, final int       identity, final LockRequest lockRequest,
                                 final boolean layer, final boolean   oper,     final boolean     range,
                                 final boolean mergeAlgorithm) throws ServiceException {
    AbstractDbObjectStore handler = this.registry.getHandler(typeId);
    // Retrieve data
    Result cache = checkResult(handler.getViewObject(session, 
      handler.getColumnIndex(context), identity, layer, oper, range, mergeAlgorithm, 
        client, lockRequest != null));
    // Generate lock, if applicable
    if (lockRequest != null && cache.user == null) {
      // A lock is registered only when one was requested and the result's user is null. A non-null
      // user leaves lockRequest untouched.
      lockRequest.acquire(typeId, identity, cache.data);
    }
    // Done
    return cache;
  }
  
  /**
   * Locks the record and registers the lock
   * @param typeId int
   * @param identity int
   * @param name String
   * @param lockRequest LockRequest  
   * @return Lock holder
   */
  public final String buildText(final int typeId, final int identity, final String name, final LockRequest lockRequest) throws ServiceException {
    AbstractDbObjectStore handler = registry.getHandler(typeId);
    // Flags false,false here; fetchFormatted passes false,true and fetchNamed true,false.
    Result lockHolder =checkResult(handler.lockObject(session, identity, this.client, false, false));
    // Valid
    if (lockHolder.user == null) {
      // Unlike updateCell, lockRequest must be non-null here.
      lockRequest.acquire(typeId, identity, name);
    }
    // A null return means the lock was registered. Otherwise the returned user is passed back to
    // the caller.
    return lockHolder.user;
  }

  /**
   * @param typeId int
   * @param primaryId int
   * @return Result
   */
  public final Result fetchFormatted(final int typeId, final int primaryId) throws ServiceException {
    AbstractDbObjectStore handler = registry.getHandler(typeId);
    return checkResult(handler.lockObject(session, 
        primaryId, client, false, true));
  }

  /**
   * Saves data for given object
   * @param typeId int
   * @param object KindedCopyable
   * @return Result
   */
  public final Result replaceRecord(final int typeId, final Persistable object) throws ServiceException {
    // A saved user (22) or role (0) changes the roles of the users, so the user list is read anew.
    if (typeId == 22 || typeId == 0) {
      setValues(22, null, false);
      setValues(22, null, true);
    }
    return checkResult(registry.getHandler(typeId).saveObject(session, object));
  }
  
  /**
   * Retrieves all known mail system Objects
   * @return String array
   */
  public final String[] getNames(final ScheduledMail dummy) throws ServiceException {
    // The handler is fixed to type 55; dummy is passed through to listNames.
    Result dataArray = checkResult(registry.getHandler(55).checkObject(session, dummy));
    // Null data passes the check and is returned as null; any other non-String[] value is
    // reported.
    if (dataArray.data != null && !(dataArray.data instanceof String[])) {
      // Protocol error
      reportUnexpected(dataArray.data);
    }
    return (String[])dataArray.data;
  }
  
  /**
   * @param opttypeId int
   * @param type int
   * @param kind short
   * @return Result
   */
  public final Result setFlag(final int opttypeId, final int type, final short kind) throws ServiceException {
    return checkResult(registry.getHandler(opttypeId).undeleteObject(
        session, type, kind));
  }

  /**
   * Retrieves descriptive values for given record
   * 
   * @param typeId int
   * @param primaryId int
   * @return Result
   */
  public final Result fetchNamed(final int typeId, final int primaryId) throws ServiceException {
    AbstractDbObjectStore handler = registry.getHandler(typeId);    
    return checkResult(handler.lockObject(session, primaryId, client, true, false));
  }
  
  /**
   * Updates values in object
   * 
   * @param typeId int
   * @param primaryId int
   * @param hasHidden int
   * @param kind short
   * @param primeColumn int
   * @param itemList short
   * @return Processing feedback
   */
  public final Result updateStatus(final int typeId, final int primaryId, final int hasHidden, final short kind,
                                  final int primeColumn, final short itemList) throws ServiceException {
    AbstractDbObjectStore handler = registry.getHandler(typeId);    
    return checkResult(handler.updateDndData(session, 
        primaryId, hasHidden, kind, primeColumn, itemList, client));
  }
  
  /**
   * @return {@link String} 
   */
  public final String getModeKey() {
    return "M2Mode02";
  }

  /**
   * @return {@link String} 
   */
  public final String getAltModeKey() {
    return "M2Mode03";
  }

  /**
   * @return {@link String} 
   */
  public final String getServerName() {
    return Resources.getString("KtSeCon01");
  }
  
  /**
   * Accepts every name
   * @param name {@link String} 
   * @return true
   */
  public final boolean containsUser(final String name) {
    return true;
  }
  
  /**
   * Getter
   * @return boolean
   */
  public final boolean isChanged() {
    return isConnected();
  }
  
  /**
   * Retrieves data for {@link AbstractDbObjectStore}  value 
   * 
   * @param typeId int
   * @param casual boolean
   * @return {@link Result}  with specific data
   */
  protected final Result fetchFlag(final int typeId, final boolean casual) throws ServiceException {
    AbstractDbObjectStore  handler = this.registry.getHandler(typeId);
    // typeId both selects the handler and is passed to it as an argument.
    return checkResult(handler.getAllObjects(session, handler.getColumnIndex(context), client, casual, typeId));
  }

  /**
   * Retrieves all objects of an item without taking the lock of its list (lock ID -1)
   * @param typeId int
   * @param checkRights boolean
   * @return {@link Result}  with specific data
   */
  protected final Result fetchList(final int typeId, final boolean checkRights) throws ServiceException {
    AbstractDbObjectStore  handler = this.registry.getHandler(typeId);
    return checkResult(handler.getAllObjects(session, handler.getColumnIndex(context), client, checkRights, -1));
  }

  /**
   * Locks the list of an item, its row of the lock table (78), as getAllObjects does
   * @param typeId int
   * @return Result with the holder of a live lock in user
   */
  protected final Result lockList(final int typeId) throws ServiceException {
    return checkResult(registry.getHandler(78).lockObject(session, typeId, client, false, false));
  }

  /**
   * Retrieves data for given identifier
   * 
   * @param typeId int
   * @param keys String[]
   * @param sealed boolean
   * @return {@link Result}  with specific data
   */
  protected final Result fetchArray(final int typeId, final String[] keys, final boolean sealed) throws ServiceException {
    return checkResult(registry.getHandler(typeId).getSpecificData(session, keys, sealed));
  }

  /**
   * Retrieves database record
   * @param typeId int
   * @param identity int
   * @param hash2 String
   * @param sealed boolean
   * @return Result
   */
  protected final Result fetchWithText(final int typeId, final int identity, final String hash2, final boolean sealed) throws ServiceException {
    AbstractDbObjectStore handler = this.registry.getHandler(typeId);
    return checkResult(handler.getObject(session, handler.getColumnIndex(context), 
      identity, hash2, client, sealed));
  }

  /**
   * Retrieves database records
   * 
   * @param dialogKey String
   * @param key2 String
   * @param mostSpecific boolean
   * @return Result
   */
  protected final Result fetchPair(final String dialogKey, final String key2, final boolean mostSpecific) throws ServiceException {
    // The handler is fixed to type 22, and the keys are passed in the order key2, then dialogKey.
    return checkResult(registry.getHandler(22).getSpecificData(
        session, new String[] {
        key2, dialogKey}, mostSpecific));
  }
}

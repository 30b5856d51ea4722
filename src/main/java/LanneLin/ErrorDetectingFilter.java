/*
 * Passes messages and records through and remembers whether a fatal one went by, and isClean stays
 * true until then. A message counts when it is neither a warning nor informational and its code is
 * fatal or critical. A record counts when it is a TypedRecord with a fatal record type. Flagged
 * items are returned unchanged, bypassing the superclass filter, and the flags are never cleared.
 */
package LanneLin;

class ErrorDetectingFilter
  extends MessageFilter
{
  private boolean sawFatalMessage = false;
  private boolean sawFatalRecord = false;
  
  public boolean isClean()
  {
    return (!this.sawFatalMessage) && (!this.sawFatalRecord);
  }
  
  @Override
  protected Message filterMessage(Message message)
    throws Exception
  {
    if ((message != null) && (!message.isWarning()) && (!message.isInformational()))
    {
      String code = message.getCode();
      if ((AlertCodes.isFatal(code)) || (AlertCodes.isCritical(code)))
      {
        this.sawFatalMessage = true;
        return message;
      }
    }
    return super.filterMessage(message);
  }
  
  @Override
  protected ProtocolRecord filterRecord(ProtocolRecord record)
    throws Exception
  {
    if ((record instanceof TypedRecord))
    {
      TypedRecord typedRecord = (TypedRecord)record;
      int recordType = typedRecord.getType();
      if (AlertCodes.isFatalRecordType(recordType))
      {
        this.sawFatalRecord = true;
        return record;
      }
    }
    return super.filterRecord(record);
  }
}

/*
 * Each constructor sets one logger and clears the other, so logMessage writes each message to at
 * most one of them, while the event and data callbacks do nothing.
 */
package LanneLin;

// Forwards S/MIME log messages, prefixed with "SMIME: ", to the attached logger.
class SmimeLogForwarder implements SmimeLogListener
{
    private OutputLogger out = null;
    private InputLogger ins = null;
    
    public SmimeLogForwarder(OutputLogger out){
        this.out = out;
        this.ins = null;
    }

    public SmimeLogForwarder(InputLogger in){
        this.out = null;
        this.ins = in;
    }
    
    @Override
    public void logMessage(int level, String message)
    {
        // A null logger passed to the constructor leaves both fields null, and messages are then
        // dropped.
        if(out != null){
            out.log(level, "SMIME: " + message);
        }
        if(ins != null){
            ins.log(level, "SMIME: " + message);
        }
    }

    @Override
    public void logEvent(String totalMsgs, String totalBytes, String totalRead, String averageSpeed)
    {
    }

    @Override
    public void logData(String msg, String nbBytes, String i, byte[] buf)
    {
    }
}

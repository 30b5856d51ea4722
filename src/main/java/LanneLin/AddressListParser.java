/*
 * Parses a comma- or semicolon-separated address string, one entry per nextToken call, and applies
 * the entries to a Vector of MailAddress objects grouped by an int type. replaceAddresses swaps
 * every entry of one type for the parsed ones, and joinValues joins the values of one type back
 * into text. The parser keeps a read cursor and a state between nextToken calls, so getToken and
 * getLabel are meaningful only right after a call that returned true, and an instance reads its
 * list only once.
 */
package LanneLin;

import java.util.Vector;

// Splits an address list on ',' or ';' into addresses and their display names.
class AddressListParser
{
   //------------------------------------------------------------------------------   
   static public void replaceAddresses(Vector addrs, String strAddr, int type)
   {
      // Walks backwards so that removing an element does not shift the indices still to be
      // visited.
      for (int n = addrs.size() - 1; n >= 0; n--)
         if (((MailAddress) addrs.get(n)).getType() == type)
            addrs.removeElementAt(n);
            
      AddressListParser parser = new AddressListParser(strAddr);
      // Each entry keeps its display name as label (empty when there is none) and its bare address
      // as token, with an empty third argument.
      while (parser.nextToken())
         addrs.add(new MailAddress(parser.getLabel(), parser.getToken(), "", type));
   }
   //------------------------------------------------------------------------------   
   static public String joinValues(Vector addrs, int type)
   {
      StringBuffer buf = new StringBuffer();
      
      MailAddress addr;
      for (int n = 0; n < addrs.size(); n++)
      {
         addr = (MailAddress) addrs.elementAt(n);
         if (addr.getType() == type)
         {
            // The separator goes only between matches, so no match gives an empty string.
            if (buf.length()!=0)
               buf.append(", ");
            buf.append(addr.getValue());
         }      
      }   
            
      return buf.toString();
   }
   //------------------------------------------------------------------------------   
   AddressListParser(String list)
   {
      chars = list.toCharArray();
      length = chars.length;
   }
   //------------------------------------------------------------------------------   
   public boolean nextToken()
   {
      // A cursor at the end means the list is used up, so an empty list returns false on the first
      // call.
      if (tokStart == length)
         return false;
         
      token = "";
      label ="";
      boolean bInQuote = false;

      // The local tokStart marks where the current entry starts and shadows the field, which is
      // the read cursor; tokEnd is one past the entry's last non-blank character.
      int tokStart   = this.tokStart;
      int tokEnd     = this.tokStart;
      
      char ch;
      while (this.tokStart < length)
      {
         ch = chars[this.tokStart++];
         
         // Blanks are skipped without moving tokEnd, so leading and trailing blanks fall outside
         // the entry while inner ones stay inside it.
         if (Character.isWhitespace(ch))
            continue;
         
         switch(state)
         {
            case CHECK_TOKEN_S:
               if (!Character.isWhitespace(ch) && (ch == ',' || ch == ';'))
               {
                  if (chars[tokStart] == '<')
                     tokStart++;
               
                  if (chars[tokEnd-1] == '>')
                     tokEnd--;

                  token = new String(chars, tokStart, tokEnd - tokStart);
                  state = CHECK_TOKEN;
                  return true;
               }
               tokEnd = this.tokStart;
               break;
               
            case CHECK_TOKEN:
               
               // Runs of separators and blanks between entries are skipped, so an empty entry such
               // as the one in a,,b is never returned.
               if (ch == ',' || ch == ';')
                  continue;
               tokStart = this.tokStart - 1;
               state = IN_TOKEN;
               // fall through
            case IN_TOKEN:
            
               if (ch == '<' && tokEnd > tokStart && !bInQuote)
               {
                  if (chars[tokStart] == '\"')
                     tokStart++;

                  if (chars[tokEnd-1] == '\"')
                     tokEnd--;            
                     
                  label = new String(chars, tokStart, tokEnd - tokStart);
                  
                  tokStart = this.tokStart-1;                  
                  
                  state = CHECK_TOKEN_S;
               }
               else if (!Character.isWhitespace(ch))
               {
                  // A quote toggles quoting, so a comma inside quotes does not end the entry,
                  // while a semicolon always does.
                  if (ch == '\"')
                     bInQuote = !bInQuote;

                  if ((!bInQuote && ch == ',') || ch == ';')
                  {
                     if (chars[tokStart] == '<')
                        tokStart++;
                     
                     if (chars[tokEnd-1] == '>')
                        tokEnd--;
                     
                     token = new String(chars, tokStart, tokEnd - tokStart);
                     state = CHECK_TOKEN;
                     return true;
                  }                                        

                  // Inside quotes a backslash skips the next character, so an escaped quote does
                  // not end the quoted part.
                  if (ch == '\\' && bInQuote && this.tokStart < length)
                     this.tokStart++;
               }
               
               tokEnd = this.tokStart;   

               break;
         }
      }

      // When the input ends without a separator, the last entry is still returned with the same
      // bracket stripping; a remainder of blanks only gives false.
      if (tokStart != tokEnd)
      {
         if (chars[tokStart] == '<')
            tokStart++;
         
         if (chars[tokEnd-1] == '>')
            tokEnd--;

         token = new String(chars, tokStart, tokEnd - tokStart);
      }
      
      return tokStart != tokEnd;
   }

   //------------------------------------------------------------------------------   
   public String getToken() { return token; }
   //------------------------------------------------------------------------------   
   public String getLabel() { return label; }
   //------------------------------------------------------------------------------   
   // waiting for the start of the next entry
   private static final int CHECK_TOKEN    = 0;
   // inside an entry
   private static final int IN_TOKEN       = 1;
   // inside the address that follows a display name
   private static final int CHECK_TOKEN_S  = 2;
   
   /**
    * Kept between calls so that each call resumes after the separator that ended the previous
    * entry.
    */
   private int    state    = CHECK_TOKEN;
   private int    tokStart = 0;
   private int    length   = 0;
   private char[] chars    = null;
   private String token = "";
   private String label = "";

}  // class

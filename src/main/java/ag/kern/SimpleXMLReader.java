package ag.kern;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

/**
To load and use data from a simple xml-file.
If the first xml-tag is not "?xml" this will result in canceling the parsing. If this tag
names an encoding other than "UTF-8", the original bytes are decoded again with it.

Certainly this class does not handle the whole xml-specification, for latest specs look
<i> http://www.w3.org/XML/ </i>.

The content is split at every ">" or "<"-character, so these characters must not appear
within tags or attribute values.

Comments of the form &lt;!-- ... --&gt; are skipped.

<p>
<b>reading and decoding:</b></p>

<b>attributes</b> must be in form of: &lt;a-name&gt;="&lt;a-value&gt;"; an attribute without
a value gets the empty string. In names and values the character references &amp;#number;
and the entities &amp;amp; &amp;apos; &amp;gt; &amp;lt; &amp;quot; are decoded.

<b>parser</b> looks up the tag-name of each element in the hashtable passed. the
{@link IXMLCreator} found there is asked to create the object for the element, getting a copy
of the stack of objects of the enclosing elements. if no creator is registered for a
tag-name, an exception is thrown.
@see IXMLCreator
*/
public final class
	SimpleXMLReader
{
	/** names of the supported character entities */
	private final String[] arr_sReplace		= {
		"amp;",		"apos;",	"gt;",	"lt;",	"quot;"
																									};

	/** to be used by <b>arr_sReplace</b> */
	private final char[] arr_chReplace		= {
		'&',		'\'',		'>',	'<',	'\"'
																									};

	/**
	starts parsing process.
	@param	SCONTENT		xml-extension
	@param	ARR_BSTRING		the original bytes, used if another encoding is declared
	@param	CALLERISPARENT	not used
	@param	HSTNEWTAGS		hashtable with xml-tagnames pointing to it's creator-objects
	@return	the object of the last self-closing element or of the last closed element
	@exception	IOException	if the content is not valid or an element could not be created
	@see ag.kern.IXMLCreator
	*/
	public Object
		parseXML(String SCONTENT, final byte[] ARR_BSTRING, final boolean CALLERISPARENT, final Hashtable HSTNEWTAGS)
		throws IOException
	{
		Object oReturn				= null;
		// Every non-empty token is handled as a tag, so text between tags may only be whitespace.
		StringTokenizer stk			= new StringTokenizer(SCONTENT, "<>");
		Stack stk_objParents			= new Stack(); // lastes first
		boolean bFirst				= true;
		while(stk.hasMoreTokens())
		{
			String sHelp = stk.nextToken().trim();
			int iHelp = -1;
			if(sHelp.length() == 0) continue;
			// The first non-empty token must be the xml declaration.
			if(bFirst && !sHelp.startsWith("?xml")) throw new IOException("This file is not a valid xml-file!");
			bFirst = false;
			if(sHelp.charAt(0) == '?' && ARR_BSTRING != null && sHelp.length() > 10) // this xml-tag has optional values
			{
				int iStart	= sHelp.indexOf("encoding=\"");
				// iStart + 10 skips the ten characters of encoding=" itself. The closing quote is
				// searched from one character further, so the encoding name is at least one
				// character long.
				iHelp	= sHelp.indexOf('\"', iStart + 11);
				String sEncoding = iStart != -1 && iHelp != -1 ? sHelp.substring(iStart + 10, iHelp) : null;
				if(sEncoding != null && !"UTF-8".equals(sEncoding))
				{
/*
	the declaration names another encoding: the original bytes are decoded again
	with it and the first token (this declaration) is skipped.
*/
					stk = new StringTokenizer(new String(ARR_BSTRING, sEncoding), "<>");
					while(stk.hasMoreTokens() && stk.nextToken().trim().length() == 0);
				}
			}else if(sHelp.charAt(0) == '?') { // this xml-tag needs no functionality
				
			}else if(sHelp.charAt(0) == '!' && sHelp.length() > 2 && sHelp.charAt(1) == '-' && sHelp.charAt(2) == '-') { // comment?
				// A '>' inside a comment splits it into several tokens. Tokens are skipped until
				// one ends with "--".
				if(sHelp.length() > 4 && sHelp.endsWith("--")) continue;
				while(stk.hasMoreTokens())
				{
					sHelp = stk.nextToken().trim();
					if(sHelp.length() > 1 && sHelp.endsWith("--")) break;
				}
			}else if(sHelp.charAt(0) == '/') { // this xml-tag is a closing one
				// Pops for any registered closing tag without checking that it matches the open
				// one. Closing tags that are not registered are ignored.
				if(!stk_objParents.empty() && HSTNEWTAGS.get(sHelp.substring(1)) instanceof IXMLCreator) // registered tag?
					oReturn = stk_objParents.pop(); // the closed element's object
			}else{ // this must be a command-tag
				// StringTokenizer drops empty tokens, so an empty value "" would shift the
				// name/value pairs. Example: name="" path="x" becomes name=_" path="x". "name=_"
				// does not end with '=', so it is stored as name with the value "", and path then
				// gets x.
				while((iHelp = sHelp.indexOf("\"\"")) != -1)
					sHelp = sHelp.substring(0,iHelp) + "_\"" + sHelp.substring(iHelp + 2);
				// A trailing '/' marks a self-closing element.
				boolean bIsNotJoke = sHelp.charAt(sHelp.length() - 1) == '/';
				if(bIsNotJoke)
					sHelp = sHelp.substring(0,sHelp.length() - 1).trim();
				iHelp = 0;
				while(iHelp < sHelp.length() && !Character.isWhitespace(sHelp.charAt(iHelp))) iHelp++;
				if(iHelp == sHelp.length()) iHelp = -1;
				Properties props = new Properties();
				if(iHelp != -1) // we have at least one argument
				{
					StringTokenizer stkArgument = new StringTokenizer(sHelp.substring(iHelp+1), "\"");
					String sArgumentName = null;
					while(stkArgument.hasMoreTokens())
					{
						if(sArgumentName == null)
						{
							sArgumentName = stkArgument.nextToken().trim();
							// A token that does not end with '=' is an attribute without a value.
							boolean bOnlyName = sArgumentName.charAt(sArgumentName.length() - 1) != '=';
							if(sArgumentName.lastIndexOf('=') != -1) // get '=' if existing
								sArgumentName = sArgumentName.substring(0, sArgumentName.lastIndexOf('=')).trim();
							if(bOnlyName) // this is an element by itself
							{
								props.setProperty(this.replaceChars(sArgumentName), "");
								sArgumentName = null; // each second is a value again
							}
						}else{
							props.setProperty(this.replaceChars(sArgumentName), this.replaceChars(stkArgument.nextToken()));
							sArgumentName = null; // each second is a value again
						}
					}
					sHelp = sHelp.substring(0,iHelp);
				}
				Object oCreator = HSTNEWTAGS.get(sHelp);
				if(oCreator instanceof IXMLCreator)
				{
					try
					{
						// The creator gets a copy, so it cannot change the parser's own stack of
						// parents.
						Object oElement	= ((IXMLCreator)oCreator).createNewElement((Stack)stk_objParents.clone(), sHelp, props);
						// Self-closing elements are never pushed, so they never become the parent
						// of later elements.
						if(bIsNotJoke) // if it is a single command-tag we need no further action and it is the last parsed
						{ // it is not pushed, because it must(!) not be referenced as parents content
							oReturn = oElement;
							continue;
						}
						stk_objParents.push(oElement);
					}catch(InstantiationException e) {
						throw new IOException(e.getMessage());
					}
				}else{
					throw new IOException("No parser registered for this xml-element: "+sHelp);
				}
			}
		}
		return oReturn;
	}

	/**
	translates html-special-sequences to "normal" characters (like &amp;lt; to &lt;)
	and decimal character references &amp;#...; to their characters.
	@param	sHelp	the string to be translated
	@return	the same string with the sequences decoded, never <b>null</b>
	@see	#arr_sReplace
	@see	#arr_chReplace
	*/
	private String
		replaceChars(String sHelp)
	{
		String sReturn = null;
		int iHelp = sHelp == null ? -1 : sHelp.indexOf('&');
		if(sHelp == null) sReturn = "";
		else if(iHelp == -1) sReturn = sHelp; // we got no normal special character to be considerated
		else{
			StringBuffer sbText	= new StringBuffer();
			int chReplacement	= 0;
			int i				= 0; // currrent position
			int iLastPos		= 0;
			// An '&' among the last three characters is never decoded. Every recognised sequence
			// is at least four characters long, e.g. "&gt;".
			for(i = iHelp; i < sHelp.length()-3; i++)
			{
				if(sHelp.charAt(i) == '&')
				{
					iHelp = -1;
					if(sHelp.charAt(i+1) == '#')
					{
						int iStop = sHelp.indexOf(';', i+2);
						try{ // parse signed(!) integer
							// Without a ';', iStop is -1 and the replacement is 0, which is
							// rejected. The '&' is then tested against the named entities.
							chReplacement = (iStop > i+1 ? Integer.parseInt(sHelp.substring(i+2, iStop)) : 0);
							if(chReplacement > 0 && chReplacement <= Character.MAX_CODE_POINT) iHelp = iStop - i;
						}catch(NumberFormatException e) {
							
						}
					}
					for(int j = 0; iHelp == -1 && j < this.arr_sReplace.length; j++)
					{
						if(sHelp.startsWith(this.arr_sReplace[j], i+1))
						{
							iHelp = this.arr_sReplace[j].length();
							chReplacement = this.arr_chReplace[j];
							break;
						}
					}
					if(iHelp != -1) // if i > iLastPos there are bytes to append to buffer
						if(i > iLastPos) sbText.append(sHelp.substring(iLastPos,i));
					if(iHelp != -1)
					{
						sbText.appendCodePoint(chReplacement);
						// Moves i to the ';'. The loop's i++ then steps past it, e.g. by 4 for
						// "&amp;".
						i += iHelp; // &#123; or &amp; will be skipped both cases (see <code>i++</code>)
						iLastPos = i + 1; // remember last byte to read
					}
				}
			}
			// Appends the text after the last decoded sequence. An '&' that matched nothing is
			// copied unchanged.
			if(sHelp.length() > 0 && iLastPos < sHelp.length()) // back check for the last segments remainders
				sbText.append(sHelp.substring(iLastPos,sHelp.length()));
			sReturn = sbText.toString();
		}
		return sReturn;
	}
}

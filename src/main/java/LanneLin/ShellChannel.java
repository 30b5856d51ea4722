package LanneLin;

import java.util.regex.Pattern;

/**
 * The ShellChannel class manages a shell channel.
 */
class ShellChannel extends SessionChannel {

	/**
	 * An empty array means not set. An empty pattern never matches, and waiting for server text
	 * happens only while expectBytes or expectText is non-empty.
	 */
	private byte[] firstPattern = EMPTY;
	private byte[] firstReply = EMPTY;
	private byte[] secondPattern = EMPTY;
	private byte[] secondReply = EMPTY;
	private byte[] expectBytes = EMPTY;
	private String expectText = "";
	private ByteMatchBuffer matchBuffer
	= new ByteMatchBuffer();
	private ByteFilter filter = null;


	/**
	 * Create a new ShellChannel with the given channel name.
	 * @param channelName the channel name
	 */
	public ShellChannel(String channelName) {
		super(channelName);
	}

	/**
	 * Set the first string to expect from the server.  This should
	 * be the part of the server response that indicates it is ready
	 * for the first client text.
	 * @param pattern The first expect pattern.
	 */
	public void setFirstPattern(byte[] pattern) {
		// The setters keep the caller's array itself, so later edits to that array change
		// matching.
		firstPattern = pattern;
	}

	/**
	 * Sets the first client reply.  This is text that is sent when
	 * the first expected server text pattern is received.  A line
	 * terminator is appended if not already present.
	 * @param reply The first client reply.
	 */
	public void setFirstReply(byte[] reply) {
		// The terminator is added when the reply is sent, in appendTerminator, not here.
		firstReply = reply;
	}

	/**
	 * Sets the second expected server string.
	 * @param pattern The second expect pattern.
	 */
	public void setSecondPattern(byte[] pattern) {
		secondPattern = pattern;
	}

	/**
	 * Sets the second client reply.  This is text that is sent when
	 * the second expected server text pattern is received.
	 * @param reply The second client reply.
	 */
	public void setSecondReply(byte[] reply) {
		secondReply = reply;
	}

	/**
	 * Set the byte pattern to expect from the server.  This
	 * is the text that is received to indicate the server
	 * is ready for interaction.
	 * @param bytes bytes to expect
	 */
	public void setExpectBytes(byte[] bytes) {
		expectBytes = bytes;
	}

	/**
	 * Set the text to expect from the server.
	 * @param text String to expect
	 * @see #setExpectBytes
	 */
	public void setExpectText(String text) {
		expectText = text;
	}

	/**
	 * Gets the first expected server text.
	 * @return The first expect pattern.
	 */
	public byte[] getFirstPattern() {
		return (firstPattern);
	}

	/**
	 * Gets the first client reply.
	 * @return The first client reply.
	 */
	public byte[] getFirstReply() {
		return (firstReply);
	}

	/**
	 * Gets the second expected server text.
	 * @return The second expect pattern.
	 */
	public byte[] getSecondPattern() {
		return (secondPattern);
	}

	/**
	 * Gets the second client reply.
	 * @return The second client reply.
	 */
	public byte[] getSecondReply() {
		return (secondReply);
	}

	/**
	 * Get the bytes to expect from the server.
	 * @return server pattern
	 * @see #setExpectBytes
	 */
	public byte[] getExpectBytes() {
		return (expectBytes);
	}

	/**
	 * Get the text to expect from the server.
	 * @return server response
	 * @see #setExpectText
	 */
	public String getExpectText() {
		return (expectText);
	}

	/**
	 * Gets the buffer used to match with expected
	 * server text patterns.
	 * @return The buffer used to match with expected
	 *         server text patterns.
	 */
	public ByteMatchBuffer getMatchBuffer() {
		return matchBuffer;
	}

	/**
	 * Set a filter applied to data received from the server
	 * before it is handled.
	 * @param filter the replacement filter
	 *
	 */
	public void setFilter(ByteFilter filter) {
		this.filter = filter;
	}

	/**
	 * Get the filter.
	 *
	 */
	public ByteFilter getFilter() {
		return filter;
	}

	/**
	 * Sets default values for ShellChannel settings.
	 */
	@Override
	public void setDefaults() {
		// Restores a vt100 80x24 pty and clears all patterns and the match buffer before the base
		// defaults run.
		setPtyRequested(true);
		setTerminalType("vt100");
		setColumns(80);
		setRows(24);
		setX11Forwarding(false);
		setTerminalModes(EMPTY);
		firstPattern = EMPTY;
		firstReply = EMPTY;
		secondPattern = EMPTY;
		secondReply = EMPTY;
		expectBytes = EMPTY;
		expectText = "";
		matchBuffer.clear();
		super.setDefaults();
	}

	/**
	 * Called by the connection to indicate to this channel that it
	 * is ready for opening.  This is where messages are sent to the
	 * server that negotiates and opens the channel.
	 * @exception ChannelException if a communication error occurs.
	 */
	@Override
	public void open(ChannelConnection target)
	throws ChannelException {
		// The pty must be requested before the shell is started, and the expect wait comes after
		// both.
		super.open(target);

		// request a pseudo terminal if enabled
		if (isPtyRequested()) {
			target.requestPty(this,
					getTerminalType(),
					getColumns(),
					getRows(),
					getPixelDimensions(),
					ByteStrings.toText(getTerminalModes()));
		}

		// start shell
		target.sendChannelRequest(this, "shell", null);

		// if looking for server text, wait for it.
		if (expectBytes.length > 0 || (expectText != null && expectText.length() > 0)) {
			// Blocks with no timeout of its own until handleData reports the expect match.
			while (!isExpectMatched()) {
				connection.waitForData();
			}
		}

		// Clear the match state so readResponse waits for a fresh match after the command is
		// written.
		setExpectMatched(false);
		getMatchBuffer().clear();
		this.state = 0;
	}

	/*
	 *  Copies the settings of the given channel into this one.
	 */
	@Override
	public void copyFrom(ChannelBase source) {
		// Throws ClassCastException for any other settings type. References are shared, not
		// copied, so both channels use the same match buffer.
		firstPattern = ((ShellChannel)source).firstPattern;
		firstReply = ((ShellChannel)source).firstReply;
		secondPattern = ((ShellChannel)source).secondPattern;
		secondReply = ((ShellChannel)source).secondReply;
		expectBytes = ((ShellChannel)source).expectBytes;
		expectText = ((ShellChannel)source).expectText;
		matchBuffer = ((ShellChannel)source).matchBuffer;
		filter = ((ShellChannel)source).filter;

		super.copyFrom(source);
	}

	/**
	 * Continues reading the response when asynchronous.
	 * @exception ChannelException if a communications error occurs.
	 * @see #readResponse
	 */
	@Override
	public void continueResponse() throws ChannelException {
		// Does nothing in synchronous mode.
		if (async) {
			readResponse();
		}

	}

	/**
	 * Reads a response from the server and returns the request id.
	 * @return request id.
	 * @exception ChannelException if a communication error occurs.
	 *
	 */
	public String readResponse()
	throws ChannelException
	{
		// State machine. State 0 writes the command and moves to 2. State 2 waits for the expect
		// text, or goes straight to 3 when none is set. State 3 reports and resets to 0.
		// Synchronous calls loop until state 3 and then throw any stored error. Asynchronous calls
		// advance one step per call.
		byte[] cmd;

		while (true) {
			try {
				switch(state) {
				case 0:
					// An empty command leaves the state at 0 and returns at once.
					if (ByteStrings.isEmpty(getCommand())) {
						return requestId;
					}

					if (async) {
						// A new request id is issued only in asynchronous mode.
						this.requestId = connection.newRequestId();
					}

					cmd = ByteStrings.toBytes(getCommand());
					setExpectMatched(false);
					getMatchBuffer().clear();
					write(cmd, 0, cmd.length);
					this.state = 2;
					break;

				case 2:
					if (expectBytes.length <= 0 && (expectText == null || expectText.length() <= 0)) {
						state = 3;
						break;
					}

					// looking for server text, wait for it.
					do {
						// Synchronous mode keeps waiting until matched. Asynchronous mode waits
						// once and is resumed through continueResponse.
						connection.waitForData();
					} while (!async && !isExpectMatched());

					if (isExpectMatched()) {
						state = 3;
					}
					break;

				default:
					break;
				} // end switch
			} catch (Exception err) {
				// convert to channel exception if general exception
				if (err instanceof ChannelException) {
					// Any failure is reported through fireError and ends the request.
					error = (ChannelException) err;
				} else {
					error = new ChannelException(err);
				}
				connection.fireError(requestId, error.getCode(), error.getMessage());
				state = 3;
			}

			if (state == 3) {

				if (async) {
					// Success is reported as status 0 with an empty message.
					int statusCode = (error != null) ? error.getCode() : 0;
					String statusMsg = (error != null) ? error.getMessage() : "";

					connection.fireStatus(requestId, statusCode, statusMsg, getExitStatus());

					setScreenText("");
				}

				// break out
				state = 0;
				break;
			}

			if (async) {
				break; // break out if asynchronous
			}

		} // end while (true)

		// return or throw exception
		if (!async && error != null) {
			throw error;
		}

		return requestId;
	}

	/**
	 * Passes incoming data on to the connection.
	 */
	@Override
	public void onData(byte[] data) {
		if (connection != null) {
			connection.fireData(requestId, this, data);
		}
	}

	/*
	 * Checks for expected server text and sends
	 * the matching client reply.
	 */
	@Override
	public void handleData(byte[] data) {
		// Base handling runs first. The reply patterns are checked only while expect bytes or text
		// are set.
		super.handleData(data);
		if (expectBytes.length > 0 || (expectText != null && expectText.length() > 0)) {
			matchBuffer.append(data);
			// The first pattern is checked before the second. A chunk that triggers a reply does
			// not update the expect match in that round, and is not kept, so it is answered once.
			if (matchesBytes(matchBuffer.toBytes(), firstPattern)) {
				writeReply(appendTerminator(firstReply));
				data = EMPTY;
			} else if (matchesBytes(matchBuffer.toBytes(), secondPattern)) {
				writeReply(appendTerminator(secondReply));
				data = EMPTY;
			} else {
				setExpectMatched(matchesBytes(matchBuffer.toBytes(), expectBytes) ||
						matchesRegex(matchBuffer.toBytes(), expectText));
			}
			matchBuffer.keepTail(data);
		}
	}

	/**
	 * Handles a completed data transfer, applying the filter if set.
	 *
	 * @param event An object representing a completed data transfer
	 * @see #handleData
	 */
	@Override
	public void onTransfer(DataEvent event) {
		byte[] data = event.getData();
		if (this.filter != null) {
			// The filter is applied before matching, so patterns must match the filtered bytes.
			data = filter.apply(data);
		}
		handleData(data);
	}

	/**
	 * Handles a completed extended data transfer, applying the filter if set.
	 *
	 * @param event An object representing a completed data transfer
	 * @see #onData
	 *
	 */
	@Override
	public void onExtendedTransfer(DataEvent event) {
		int type = event.getType();
		// Type 1 data goes straight to onData and skips handleData, so it is never matched against
		// the patterns. Any other type is reported as error 304.
		if (type == 1) {
			byte[] data = event.getData();
			if (this.filter != null) {
				data = filter.apply(data);
			}
			onData(data);
		} else {
			connection.fireError(this.requestId, 304, "Unexpected channel extended data type: " +
					type + ".");
		}
	}


	// private method "appendTerminator" appends a terminating character
	// if not already present
	private byte[] appendTerminator(byte[] reply) {
		// With terminator "\r\n", "ls" becomes "ls\r\n" and "ls\r\n" stays as it is. An empty
		// reply becomes the terminator alone.
		String replyStr = ByteStrings.toText(reply);
		if (!replyStr.endsWith(getLineTerminator())) {
			replyStr += getLineTerminator();
		}

		return ByteStrings.toBytes(replyStr);
	}


	/**
	 * Does a simple pattern search.  This method considers
	 * trailing blanks inside the matching rule.
	 * @param buffer the buffer to check
	 * @param pattern the expected bytes
	 * @return result of search
	 */
	private boolean matchesBytes(byte[] buffer, byte[] pattern) {
		// An empty pattern never matches.
		if (pattern.length <= 0) {
			return (false);
		}

		boolean bytesFound = ByteMatchBuffer.contains(buffer, pattern);

		if (!bytesFound) {
			int bufferLen = buffer.length;
			// If the pattern is not found, the search is repeated with trailing spaces removed, so
			// "$   " is searched as "$". A buffer with no trailing spaces, or only spaces, is not
			// searched again.
			while (bufferLen > 0 && buffer[bufferLen-1] == ' ') {
				bufferLen--;
			}

			if (bufferLen > 0 && bufferLen < buffer.length) {
				byte[] bufferNoBlanks = new byte[bufferLen];
				System.arraycopy(buffer, 0, bufferNoBlanks, 0, bufferLen);

				bytesFound = ByteMatchBuffer.contains(bufferNoBlanks, pattern);
			}
		}

		return bytesFound;
	}

	/**
	 * Matches buffer against a regular expression
	 * @param buf the buffer to check
	 * @param expr the regular expression
	 * @return result of search
	 */
	private boolean matchesRegex(byte[] buf, String expr) {
		if (expr == null || expr.length() <= 0) {
			return false;
		}
		// The expression is compiled on every call and tested against the whole buffer text.
		RegexPattern r = new RegexPattern(expr, Pattern.CASE_INSENSITIVE);
		String s = ByteStrings.toText(buf);
		return r.matches(s);
	}
}

/*
 * Frame of type 26 holding eight challenge bytes: readPayload reads exactly eight, writePayload
 * writes the type as a varint before the bytes, toString shows them as hex.
 */
package LanneLin;

class PathChallengeFrame extends Frame 
{
	public byte[] challengeData;

	public PathChallengeFrame()
	{
		this.frameType = 26;
	}

	@Override
	public void readPayload(PacketBuffer data)
	{
		this.challengeData = data.readBytes(8);
	}

	@Override
	public void writePayload(PacketBuffer data)
	{
		data.writeVarInt(26);
		data.writeBytes(this.challengeData);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("PATH_CHALLENGE: ").append("(");
		sb.append("Data: ").append(CoreUtil.toHex(this.challengeData));
		sb.append(")");

		return sb.toString();
	}
}

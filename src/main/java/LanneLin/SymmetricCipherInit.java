package LanneLin;

/**
 * <p>Creates a symmetric cipher from an algorithm name and settings.</p>
 * 
 */
public class SymmetricCipherInit extends SymmetricCipherBase
{

	/**
	 * <p>Initialize the class passing cipher configuration.</p>
	 * 
	 * @param algorithmname Name of the cipher algorithm.
	 * @param key The encryption key.
	 * @param iv The initialization vector; ignored when empty.
	 * @param encrypt Is false to create a decryption algorithm otherwise set to true.
	 * @param rounds Number of rounds, used when greater than 0.
	 * @param taglength Authentication tag length, used when greater than 0.
	 * @param settings Comma separated name=value settings (BlockSize, FeedbackSize).
	 * @throws CryptoException The algorithm is not supported.
	 */
	@Override
	public  void init(String algorithmname, byte[] key, byte[] iv, boolean encrypt, int rounds, int taglength, String settings) throws CryptoException
	{
		// Name matching is case-insensitive, so "AES" and "aes" select the same algorithm.
		String name = (algorithmname).toLowerCase();
		// Both GCM spellings use GcmCipherAlgorithm. The names listed below use
		// BlockCipherAlgorithm, and any other name throws before the key is touched.
		if (name.equals("aes-gcm") || name.equals("aesgcm"))
		{
			algorithm = new GcmCipherAlgorithm(name, null);
		}
		else {
			if(name.equals("aes")
				|| name.equals("3des")
				|| name.equals("tripledes")
				|| name.equals("des") || name.equals("cast5")
				|| name.equals("cast128")
				|| name.equals("blowfish")
				|| name.equals("arcfour")
				|| name.equals("chacha20-poly1305")
				|| name.equals("aes-ccm")) 
				{
					algorithm = new BlockCipherAlgorithm(name, null);
				}
			else {
				throw new CryptoException("Could not create symmetric algorithm: \""
						+ algorithmname + "\" not supported.");
			}
		}
		 
		int feedbacksize = 0;
		// Parses input such as "BlockSize=128,FeedbackSize=8". Items without exactly one "=" and
		// unknown names are skipped. BlockSize is applied at once, while FeedbackSize waits until
		// after the key and IV.
		if (settings.length() > 0) {
			String[] settingitems = settings.split(",");
			for (int i = 0; i < settingitems.length; i++) {
				String[] parvalarr = settingitems[i].split("=");
				if (parvalarr.length == 2) {
					TextBuffer parameter = new TextBuffer();
					TextBuffer value = new TextBuffer();
					parameter.setText(parvalarr[0]);
					value.setText(parvalarr[1]);
					if (parameter.matches("BlockSize")) {
						algorithm.setBlockSize((value.toInt()));
					}
					else if (parameter.matches("FeedbackSize")) {
						feedbacksize = value.toInt();
					}
				}
			}
		}

		// The key and all options are set before the transform is created on the last step, so the
		// transform sees them all.
		algorithm.setKey(key);
		// An empty IV is not set, and the algorithm keeps its own IV.
		if (iv.length > 0) {
			algorithm.setIV(iv);
		}

		if (feedbacksize > 0) {
			algorithm.setFeedbackSize(feedbacksize);
		}

		if (rounds > 0) {
			algorithm.setRounds(rounds);
		}

		if (taglength > 0) {
			algorithm.setTagLength(taglength);
			}
		encrypting = encrypt;
		if (encrypting) {
			transform = algorithm.createEncryptor();
		} else {
			transform = algorithm.createDecryptor();
		}
	}
}

package sydalia.util;

public class Blowfish
{
	//
	// members
	//

	// buffer for parsing plaintext data
	byte buffer[];

	// raw key
	int key[];

	//
	// encryptions
	//

	static final int ROUNDS = 16;
	static final int BLOCK_SIZE = 8;
	static final int KEY_ROUNDS = 16;

	// S-boxes and permutations
	int pArray[];
	int decryptPArray[];
	int[] activeP;
	int sBoxes[];

	//
	// constructors
	//

	public Blowfish ()
	{
		initTables ();
	}

	//
	// public
	//

	/**
	* Sets the raw key words and derives the P array and S-boxes from them.
	*
	* @param keyWords key data
	*/
	public void setKeyWords (int keyWords[])
	{
		// allocate internal key elements
		key = new int[keyWords.length];

		// copy external into internal key
		for (int i = 0; i < keyWords.length; i++)
		{
			key[i] = keyWords[i];
		}

		mixKeyIntoP ();
		initSBoxes ();
	}

	//
	// string to long key
	//

	public void setKey (byte cipherKey[])
	{
		// declare vars
		int i, j;
		int data;
		int num;
		int keyPointer = 0;
		int keyLength = cipherKey.length;
		int[] decryptkey  = new int[2];

		/* Xor the key into P */
		for (i = 0; i < (KEY_ROUNDS + 2); i++)
		{
			data = 0;
			for (j = 0; j < 4; j++)
			{
				data = (data << 8) | (cipherKey[keyPointer++ % keyLength]);
			}
			pArray[i] ^= data;
		}

		activeP = pArray;

		/* Encrypt a zero block, which will replace the first 2 entries in P */
		decryptkey = encryptPair (decryptkey, 0);
		pArray[0] = decryptkey[0];
		pArray[1] = decryptkey[1];

		/* Replacing the P array */
		for (i = 0; i < KEY_ROUNDS; i += 2)
		{
			decryptkey = encryptPair (pArray, i);
			pArray[i + 2] = decryptkey[0];
			pArray[i + 3] = decryptkey[1];
		}

		/* And the first s-box */
		decryptkey = encryptPair (pArray, KEY_ROUNDS);
		sBoxes[0] = decryptkey[0];
		sBoxes[1] = decryptkey[1];

		/* Four s-boxes 256 entries each */
		for (i = 0; i < (4 * 256) - 2; i += 2)
		{
			decryptkey = encryptPair (sBoxes, i);
			sBoxes[i + 2] = decryptkey[0];
			sBoxes[i + 3] = decryptkey[1];
		}

		/* Swap the P array for decrypt operations */
		for (i = 0; i < pArray.length; i++)
		{
			decryptPArray[i] = pArray[i];
		}
		for (i = 0; i < (KEY_ROUNDS / 2) + 1; i++)
		{
			num = decryptPArray[(KEY_ROUNDS + 1) - i];
			decryptPArray[(KEY_ROUNDS + 1) - i] = decryptPArray[i];
			decryptPArray[i] = num;
		}
	}

	public byte[] encrypt (byte input[])
	{
		activeP = pArray;
		return cryptBlocks (input);
	}

	public byte[] decrypt (byte input[])
	{
		int i;

		activeP = decryptPArray;
		byte[] decryptedData = cryptBlocks (input);

		if (decryptedData != null)
		{
			// We can only return proper data if we got data to decrypt and
			// if we succeeded in decrypting it.
			int currentLength = decryptedData.length;

			// but we can strip padding (at the end, ie. highest index !!!)
			// by finding the length and then
			for (i = decryptedData.length; i > 0; i--)
			{
				if (decryptedData[i-1] == 0)
				{
					currentLength--;
				}
				else
				{
					break;
				}
			}

			// Now cut down the size of the array - taking into account
			// any padding.
			byte[] chopArray = new byte[currentLength];
			for (i = 0; i < currentLength ; i++)
			{
				chopArray[i] = decryptedData[i];
			}
			decryptedData = chopArray;

			// finally return the new array!
			return decryptedData;
		}
		System.out.println("   decrypt: NULL");System.out.flush();
		return null;
	}

	//
	// private
	//

	private void initTables ()
	{
		pArray = new int[ROUNDS + 2];
		decryptPArray = new int[ROUNDS + 2];
		sBoxes = new int[256 * 4];
	}

	// Handles whole-block encrypting/decrypting

	private byte[] cryptBlocks (byte input[])
	{
		int i, length;
		int paddedData = 0;
		byte[] temp;

		if (input == null || input.length <= 0)
		{
			// return nothing to do!
			return null;
		}
		else
		{
			// Check the length of the data & add padding if necessary
			length = input.length;
			if ((length % BLOCK_SIZE) != 0)
			{
				paddedData = BLOCK_SIZE - (length % BLOCK_SIZE);
			}
			// Make a working buffer & copy the data
			temp = new byte[length + paddedData];
			for (i = 0; i < input.length; i++)
			{
				temp[i] = input[i];
			}
		}
		// this has the effect of causing encryption of the padded
		// data buffer, as well as the remainder of the requested
		// data
		return processBlocks (temp);
	}

	private byte[] processBlocks (byte src[])
	{
		int i, j;

		byte[] output = new byte[src.length];
		byte[] block = new byte[BLOCK_SIZE];
		byte[] destArray = new byte[BLOCK_SIZE];

		// encrypt all blocks until all the data is processed
		int numCycles = src.length / BLOCK_SIZE;
		for (i = 0; i < numCycles; i++)
		{
			// copy the next 8 bytes into the block
			for (j = 0; j < BLOCK_SIZE; j++)
			{
				block[j] = src[j + (i * BLOCK_SIZE)];
			}
			// encrypt it
			destArray = encryptBlock (block);

			// put it back into the output array
			for (j = 0; j < BLOCK_SIZE; j++)
			{
				output[j + (i * BLOCK_SIZE)] = destArray[j];
			}
		}

		// check there actually were blocks to process
		if (numCycles == 0)
		{
			// could not proceed - no complete blocks
			output = null;
		}

		return output;
	}

	//
	// do the actual cipher
	//

	public byte[] encryptBlock (byte[] src)
	{
		// declare vars
		int i;
		int Xr, Xl;
		byte[] block = new byte[BLOCK_SIZE];
		int left = 0;
		int right = 0;
		int count;

		// put eight bytes into an encryption block (two ints)
		for (i = 0; i < 4; i++)
		{
			// copy first four bytes
			left |= (src[i] & 0xFF);
			// copy second set of four bytes
			right |= (src[i + 4] & 0xFF);

			if (i != 3)
			{
				// shift all except on last time
				left = left << 8;
				right = right << 8;
			}
		}

		// perform crypt
		Xl = left ^ activeP[0];

		for (i = 0; i < ROUNDS / 2; i++)
		{
			right ^= feistelFirst (Xl, i);
			Xl ^= feistelSecond (right, i);
		}
		Xr = right ^ activeP[ROUNDS + 1];

		// translate ints into bytes
		count = 0;
		for (i = 3; i >= 0; i--)
		{
			block[count] = (byte) getByte (Xr, i);
			block[(count + 4)] = (byte) getByte (Xl, i);
			count++;
		}
		return block;
	}

	private int[] encryptPair (int data[], int index)
	{
		// declare variables
		int left = data[index];
		int right = data[index + 1];
		int Xl;
		int temp[] = new int[2];

		Xl = left ^ activeP[0];
		for (int i = 0; i < ROUNDS / 2; i++)
		{
			right ^= feistelFirst (Xl, i);
			Xl ^= feistelSecond (right, i);
		}

		/* Swap halves */
		temp[0] = right ^ activeP[ROUNDS + 1];
		temp[1] = Xl;
		return temp;
	}

	// round function with the odd P entry
	private int feistelFirst (int input, int count)
	{
		int temp = 0;

		temp = sBoxes[getByte (input, 3)];
		temp += sBoxes[256 + getByte (input, 2)];
		temp ^= sBoxes[512 + getByte (input, 1)];
		temp += sBoxes[768 + getByte (input, 0)];
		temp ^= activeP[(2 * count) + 1];
		return temp;
	}

	// round function with the even P entry
	private int feistelSecond (int input, int count)
	{
		int temp = 0;

		temp = sBoxes[getByte (input, 3)];
		temp += sBoxes[256 + getByte (input, 2)];
		temp ^= sBoxes[512 + getByte (input, 1)];
		temp += sBoxes[768 + getByte (input, 0)];
		temp ^= activeP[(2 * count) + 2];

		return temp;
	}

	//
	// key-derivation functions
	//

	// distribute the encryption key over the first 18 entries of the P array

	private void mixKeyIntoP ()
	{
		int i, j;
		int keyLength = key.length;

		j = 0;
		for (i = 0; i < pArray.length; i++)
		{
			if (j == keyLength)
			{
				j = 0;
			}

			pArray[i] = i + key[j];
			j++;
		}
	}

	// set up the S-box tables  

	private void initSBoxes ()
	{
		int i, j;
		int keyLength = key.length;

		j = keyLength - 1;
		for (i = 0; i < sBoxes.length; i++)
		{
			if (j == -1)
			{
				j = keyLength - 1;
			}
			sBoxes[i] = i + key[j];
			j--;
		}
	}

	// Helper: get byte value

	private int getByte (int input, int whichByte)
	{
		int ret = (input >> (8 * whichByte)) & 0xff;
		return ret;
	}
}

package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Class ByteCache is the generic byte cache class that can also write its contents to a file.
 */
public class ByteCache implements Cloneable
{
	/**
	 * Used both as the 'm' suffix factor and as the default roll-over threshold.
	 */
	private static final int ONE_MEG = 1024 * 1024;

	/**
	 * Default block size for bytes.
	 */
	private static final int DEFAULT_BLOCK_SIZE = 4096;

	/**
	 * Default block shift for DEFAULT_BLOCK_SIZE = 4096
	 */
   private static final int DEFAULT_BLOCK_SHIFT = 12; // = log(2)DEFAULT_BLOCK_SIZE

	/**
	 * Default size for rolling the bytes over to a temporary file.
	 */
	private static final int DEFAULT_FILE_ROLLOVER = ONE_MEG;

	/**
	 * Minimum preferred block size: bytes.
	 */
	private static final int MIN_PREFERRED_BLOCK_SIZE = 1024;

	/**
	 * Defaults apply only to caches constructed afterwards. Each instance copies block size, shift
	 * and roll-over when it is created.
	 */
	private static int defBlockSize = DEFAULT_BLOCK_SIZE;
	private static int defBlockShift = DEFAULT_BLOCK_SHIFT;
	private static int defFileRollover = DEFAULT_FILE_ROLLOVER;
	private static File tempDir;

	/**
	 * Block size of this byte cache in bytes.
	 */
	private int blockSize;

	/**
	 * Block shift of this byte cache: given block size 2exp(n), this is n.
	 */
   private int blockShift;

	/**
	 * Cache file roll over size of this byte array.
	 */
	private int fileRollover = defFileRollover;

	/**
	 * Total size of bytes added. If file roll over occurs, contents are written to a cache file,
	 * and the byte array list field is set to null.
	 */
	private int totalSize;

	/**
	 * Current capacity.
	 */
	private int capacity;

	/**
	 * List containing byte array blocks. If roll over occurs, this is set to null.
	 */
	private List bufList;

	/**
	 * Alternative input stream resolver, if any.
	 */
	private InputStreamResolver directSource;

	/**
	 * Current byte array block, null if this byte cache has no content.
	 */
	private byte[] curBuf;

	/**
	 * Cache file.
	 */
	private File cacheFile;

	/**
	 * Cache file output stream.
	 */
	private OutputStream cacheFileStream;

	/**
	 * Immutable flag: if set, this byte cache hands out no output stream.
	 * This is to prohibit client code from unintentional byte cache changes.
	 */
	private boolean immutable;

	/**
	 * Created on first use. The sets are shared by all caches and read by the shutdown hook.
	 */
	private static Set tempFileSet;
	private static Map tempInputStreams;
	private static Map tempOutputStreams;

	/**
	 * Debug flag.
	 */
	private static final boolean debug = false;

	/**
	 * Flag to enable cache statistics.
	 */
	private static final boolean stats = false;

	private static final Map activeCaches;
	private static final PrintWriter writer = null;

	static {
		activeCaches = null;
	}

	/**
	 * Set the default byte block size to use.
	 * @param strSize size of block in bytes. The specified string may end
	 * with "b", "k" (= 1024, kilobyte) or "m" (megabyte), in either case.
	 * @return new default block size, pretty formatted.
	 */
	public static synchronized String setDefaultBlockSize(String strSize)
	{
		// The parsed value is then rounded up to a power of two. For example, "5k" gives 5120,
		// which becomes 8192, returned as "8k".
		int newValue = setDefaultBlockSize(getNumericProperty(strSize, DEFAULT_BLOCK_SIZE));
		// Any result of 1024 or more is a power of two, so dividing by 1024 is exact.
		return (newValue < MIN_PREFERRED_BLOCK_SIZE) ? Integer.toString(newValue) + "b" : Integer.toString(newValue / 1024) + "k";
	}

	/**
	 * Set the default byte block size in bytes to use.
	 * @param blockSize size of block in bytes.
	 * @return new default block size.
	 */
	public static synchronized int setDefaultBlockSize(int blockSize)
	{
		// The one-element array carries the block shift back from the rounding helper.
		int[] blockShiftRef = new int[1];
		defBlockSize = checkAndRoundBlockSize(blockSize, blockShiftRef);
		defBlockShift = blockShiftRef[0];
		return defBlockSize;
	}

	/**
	 * Get the current default byte block size, pretty formatted.
	 * @return the default byte block size.
	 */
	public static String getDefaultBlockSize()
	{

		return (defBlockSize < MIN_PREFERRED_BLOCK_SIZE) ? Integer.toString(defBlockSize) + "b" : Integer.toString(defBlockSize / 1024) + "k";
	}

	/**
	 * Set the default file roll over value, pretty formatted.<br>
	 * A negative value will be used to never roll over a byte cache to file.
	 * @param strNumber string representation of a value. This string may end with the letters
	 * "b"[ytes] (default), "k" [kilobytes] or "m" [megabytes].
	 * @return new default file roll over size, pretty formatted.
	 */
	public static synchronized String setDefaultFileRollover(String strNumber)
	{
		// The value is stored without rounding. For example, "-1" disables roll-over and is shown
		// as "-1b".
		return makeFormattedNumber(setDefaultFileRollover(getNumericProperty(strNumber, DEFAULT_FILE_ROLLOVER)));
	}

	/**
	 * Set the default file roll over value.<br>
	 * A negative value will be used to never roll over a byte cache to file.
	 * @param fileRollover default file roll over in bytes.
	 * @return new default file roll over value in bytes
	 */
	public static synchronized int setDefaultFileRollover(int fileRollover)
	{
		// Existing caches keep the roll-over they copied when they were constructed.
		defFileRollover = fileRollover;
		return defFileRollover;
	}

	/**
	 * Retrieve the absolute name of the temp directory used by ByteCache.
	 * @return a String containing the absolute pathname of the temp directory
	 */
	public static String getTempDir()
	{
		// tempDir starts out null, so this is only valid after a successful setTempDir.
		return tempDir.toString();
	}

	/**
	 * Set the temp directory to be used by ByteCache.
	 * @param path String containing the pathname of the temp directory
	 * @return a String containing the absolute pathname of the set directory or
	 * 			<code>null</code> if the specified param does not refer to a proper directory
	 */
	public static synchronized String setTempDir(String path)
	{
		File f = new File(path);
		// A path that is not an existing directory leaves the previous setting unchanged.
		if (!f.isDirectory()) {
			return null;
		}

		// ensure that we have absolute path
		if (!f.isAbsolute()) {
			// A relative path is resolved against the current working directory.
			f = f.getAbsoluteFile();
		}

		tempDir = f;

		return tempDir.toString();
	}

	/**
	 * Get the current default file roll-over byte, pretty formatted.
	 * @return the default file roll over byte.
	 */
	public static String getDefaultFileRollover()
	{
		return makeFormattedNumber(defFileRollover);
	}

	private final static String makeFormattedNumber(int val)
	{
		// Uses the largest unit that divides exactly. For example, 512 gives "512b", 1500 gives
		// "1500b", 2048 gives "2k", 3 MB gives "3m" and 1.5 MB gives "1536k". Negative values fall
		// into the byte case.
		if (val < 1024) {
			return Integer.toString(val) + "b";
		} else if (val < ONE_MEG) {
			if (((val % 1024) == 0)) {
				return Integer.toString(val / 1024) + "k";
			} else {
				return Integer.toString(val) + "b";
			}
		} else if ((val % ONE_MEG) == 0) {
			return Integer.toString(val / ONE_MEG) + "m";
		} else if ((val % 1024) == 0) {
			return Integer.toString(val / 1024) + "k";
		} else {
			return Integer.toString(val) + "b";
		}
	}

	private static final int getNumericProperty(String prop, int defVal)
	{
		if (prop == null) {
			return defVal;
		}

		try {
			int factor = 1;
			int len = prop.length();

			// A suffix is only recognised when at least one character precedes it. A lone "k"
			// fails to parse and yields the default.
			if (len >= 2) {
				char last = Character.toLowerCase(prop.charAt(len - 1));
				if (!Character.isDigit(last)) {
					switch (last) {
						case 'b':
							factor = 1;
							break;

						case 'k':
							factor = 1024;
							break;

						case 'm':
							factor = ONE_MEG;
							break;

						// An unknown non-digit suffix yields the default instead of an error.
						default:
							return defVal;
					}
					prop = prop.substring(0, len - 1);
				}
			}
			// For example, "8K" gives 8 * 1024 = 8192, and "2m" gives 2097152.
			return Integer.parseInt(prop) * factor;
		} catch (NumberFormatException ignore) {
			return defVal;
		}
	}

	/**
	 * Rounds up to the next power of two and reports its exponent through blockShiftRef[0]. For
	 * example, 4096 stays 4096 with shift 12, and 5000 keeps only its top bit (4096) and is
	 * doubled to 8192 with shift 13. Zero gives 0 with shift 0.
	 */
	private static int checkAndRoundBlockSize(int goodBlockSize, int[] blockShiftRef)
	{
		int mask = 0x40000000;  // start with bit 30: bit 31 is the sign bit...
		int blockShift = 0;		 // dummy init for compiler happiness..
		boolean topBitSet = false; // no top bit set yet
		boolean shifting = false;  // no need to shift

		// check all but the sign bit to see if we have a non-power of 2.
		// in that case, round up to next power of 2.
		for (int i = 0; i < 31; i++) {
			if ((mask & goodBlockSize) != 0x0) {
				if (topBitSet) { // top bit already found, so shifting needed
					shifting = true;

					// unset this bit - does not affect top bit, as this is a lower bit (lower power of 2)
					goodBlockSize &= ~mask;
				} else {
					// got top bit.. keep running to see if we need to shift
					blockShift = 30 - i;
					topBitSet = true;
				}
			}

			// 1 bit = 1 right shift
			mask >>= 1;
		}
		// When the top bit is bit 30, doubling would reach the sign bit, so such values stay
		// rounded down to 2^30.
		if (shifting && (blockShift < 30)) {
			goodBlockSize <<= 1; // roundup to next bigger power of 2
			blockShift++;
		}
		blockShiftRef[0] = blockShift;
		return goodBlockSize;
	}

	/**
	 * Create new empty byte cache.
	 */
	public ByteCache()
	{
		this(defBlockSize);
	}

	/**
	 * Create new empty byte cache with user defined byte block size.
	 * @param blockSize byte block size.
	 */
	public ByteCache(int blockSize)
	{
		// A non-positive size or the default size reuses the precomputed default shift.
		if (blockSize <= 0 || blockSize == defBlockSize) {
			this.blockSize = defBlockSize;
			this.blockShift = defBlockShift;
		} else {
			int[] blockShiftRef = new int[1];
			this.blockSize = checkAndRoundBlockSize(blockSize, blockShiftRef);
			this.blockShift = blockShiftRef[0];
		}

		bufList = new ArrayList();
	}//	ByteCache

	/**
	 * Create new byte cache with initial bytes from input stream.
	 * @param input source input stream.
	 * @param blockSize byte block size.
	 * @throws IOException on malfunction.
	 */
	public ByteCache(InputStream input, int blockSize) throws IOException
	{
		this(blockSize);
		appendBytesFromStream(input);
		// Closes the roll-over file stream if the initial load spilled to disk.
		finishAppend();
	}

	/**
	 * Create new byte cache with initial bytes from input stream.
	 * @param input source input stream.
	 * @param length number of bytes to read.
	 * @param blockSize byte block size.
	 * @throws IOException on malfunction.
	 */
	public ByteCache(InputStream input, int length, int blockSize) throws IOException
	{
		this(blockSize);
		appendBytesFromStream(input, length);
		finishAppend();
	}

	/**
	 * Create new byte cache with initial bytes from input stream.
	 * @param input source input stream.
	 * @param length number of bytes to read.
	 * @param determineBestBlockSize flag to indicate that "available" length of the input stream
	 * should be used to determine the best block size.
	 * @throws IOException on malfunction.
	 */
	public ByteCache(InputStream input, int length, boolean determineBestBlockSize) throws IOException
	{
		// The block size is taken from available() before any byte is read.
		this(input, length, (determineBestBlockSize ? determineBestBlockSize(input) : defBlockSize));
	}

	/**
	 * Create new byte cache with initial bytes from input stream.
	 * @param input source input stream.
	 * @throws IOException on malfunction.
	 */
	public ByteCache(InputStream input) throws IOException
	{
		this(input, defBlockSize);
	}

	/**
	 * Create new byte cache with initial bytes from input stream.
	 * @param input source input stream.
	 * @param determineBestBlockSize flag to indicate that "available" length of the input stream
	 * should be used to determine the best block size.
	 * @throws IOException on malfunction.
	 */
	public ByteCache(InputStream input, boolean determineBestBlockSize) throws IOException
	{
		this(input, (determineBestBlockSize ? determineBestBlockSize(input) : defBlockSize));
	}

	/**
	 * Create new byte cache with initial bytes from byte array.
	 * @param bytes source bytes.
	 * @param blockSize byte block size.
	 * @throws IOException on malfunction.
	 */
	public ByteCache(byte[] bytes, int blockSize) throws IOException
	{
			this(new ByteArrayInputStream(bytes), blockSize);
	}

	/**
	 * Create new byte cache with initial bytes from byte array.
	 * @param bytes source bytes.
	 * @throws IOException on malfunction.
	 */
	public ByteCache(byte[] bytes) throws IOException
	{
		this(bytes, defBlockSize);
	}

	/**
	 * Create new byte cache which resolves its input stream on-demand.
	 * @param inStreamResolver the source for the byte cache.
	 */
	public ByteCache(InputStreamResolver inStreamResolver)
	{
		this(defBlockSize);
		// No bytes are read here. The resolver is consulted on each getInputStream, or copied in
		// by getCachedByteCount.
		directSource = inStreamResolver;
	}

	/**
	 * Get the size of cached bytes. If this byte cache has
	 * a direct source, its contents are loaded into the cache first.
	 *
	 * @return size in bytes.
	 */
	public int getCachedByteCount()
	{
		synchronized (this) { // we do not want to load contents of a direct source (and set directSource to null)
							// while another thread uses this direct source...
			if (directSource != null) {
				InputStream stream = null;
				try {
					// directSource is still set at this point, so this stream comes from the
					// resolver and not from the cache itself.
					stream = getInputStream();
					appendBytesFromStream(stream);
					finishAppend();
					// Cleared only after a complete copy. On failure the resolver stays in place,
					// the partial bytes are discarded and 0 is returned.
					directSource = null;
				} catch (IOException ignore) {
					discardContents();
					return 0;
				} catch (XException ignore) {
					return 0;
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (IOException ignore) {
						}
					}
				}
			}
		}

		// After roll-over totalSize is reset to 0, so the file length is the real size.
		return ((cacheFile != null) ? (int)cacheFile.length() : totalSize);
	}

	/**
	 * Get the cache file associated with this byte cache.
	 * @return the cache file or <code>null</code>, if no
	 * cache file has been created.
	 */
	public File getCacheFile()
	{
		return cacheFile;
	}

	/**
	 * Get alternative input stream resolver (if any) which is set as source in this byte
	 * cache.
	 * @return the resolver or <code>null</code>, if none exists.
	 */
	public InputStreamResolver getDirectSource()
	{
		return directSource;
	}

	/**
	 * Determine the current capacity.
	 * @return the capacity, i.e. space used for bytes.
	 */
	public int getCapacity()
	{
		return capacity;
	}

	/**
	 * Get input stream from this byte cache.
	 * @return an input stream positioned at the start of the byte cache.
	 * @throws XException if malfunction.
	 */
	public InputStream getInputStream() throws XException
	{
		// A cache file takes precedence over a direct source, which takes precedence over the
		// in-memory blocks.
		if (cacheFile != null) {
			try {
				return new BufferedInputStream(new TempInputStream(this, cacheFile), blockSize);
			} catch (IOException ex) {
				throw new XException(ex.getMessage(), ex);
			}
		} else if (directSource != null) {
			try {
				return directSource.getInputStream();
			} catch (IOException ex) {
				throw new XException(ex.getMessage(), ex);
			}
		} else {
			// Each call returns an independent reader starting at offset 0.
			return new InStream(this);
		}
	}//	InputStream

	/**
	 * Get output stream from this byte cache. This will return a null object, if
	 * this cache is marked immutable, or it has a direct source.
	 * @return a new output stream, or null.
	 */
	public OutputStream getOutputStream()
	{
		// No writer is given out for a resolver-backed cache, because its bytes are not stored
		// here.
		if (immutable || (directSource != null)) {
			return null;
		} else {
			return new OutStream(this);
		}
	}

	/**
	 * Get all bytes from this cache as a byte array.
	 * @return a byte array with all the bytes from this byte cache.
	 * @throws XException if malfunction.
	 */
	public byte[] toByteArray() throws XException
	{
		InputStream stream = null;
		try {
			stream = getInputStream();
			byte[] bytes;

			// The length of a direct source is unknown without loading it, so this reads until end
			// of stream.
			if (directSource != null) {
				ByteArrayOutputStream os = new ByteArrayOutputStream(blockSize);
				byte[] buf = new byte[blockSize];

				int size;
				while ((size = stream.read(buf)) != -1) {
					os.write(buf, 0, size);
				}
				os.close();

				bytes = os.toByteArray();
			} else {
				// directSource is null here, so this count has no loading side effect.
				int maxSize = getCachedByteCount();
				bytes = new byte[maxSize];

				int actSize;
				int offset = 0;
				while ((offset < maxSize) && ((actSize = stream.read(bytes, offset, maxSize - offset)) != -1)) {
					offset += actSize;
				}

				// A short read means the content ended before the reported size.
				if (offset < maxSize) {
					throw new XException("error converting cache to byte array");
				}
			}

			return bytes;
		} catch (IOException ex) {
			throw new XException(ex.getMessage(), ex);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Get all bytes from this cache as string in default encoding.
	 * @return a string with all bytes from this byte cache
	 * @throws IOException if malfunction.
	 */
	public String toText() throws IOException
	{
		return toText(null, -1);
	}

	/**
	 * Get all bytes from this cache as string in the specified encoding.
	 * @return a string with all bytes from this byte cache
	 * @throws IOException if malfunction or unsupported encoding.
	 */
	public String toText(String encoding) throws IOException
	{
		return toText(encoding, -1);
	}

	/**
	 * Get bytes from this cache as string in the specified encoding.
	 * @return a string with at most the specified number of characters from this byte cache
	 * @throws IOException if malfunction or unsupported encoding.
	 */
	public String toText(String encoding, int maxChars) throws IOException
	{
		InputStreamReader reader = null;
		InputStream input = null;

		try {
			// The whole-content case reuses toByteArray. A direct source or a character limit goes
			// through a reader instead.
			if ((directSource == null) && (maxChars < 0)) {
				return (encoding != null) ? new String(toByteArray(), encoding) : new String(toByteArray());
			}

			input = getInputStream();

			if (encoding == null) {
				reader = new InputStreamReader(input);
			}
                        else {
				reader = new InputStreamReader(input, encoding);
                        }
			if (maxChars >= 0) {
				char[] chars = new char[maxChars];
				int total = 0;
				int size;
				while ((total < maxChars) && ((size = reader.read(chars, total, maxChars - total)) != -1)) {
					total += size;
				}
				return new String(chars, 0, total);
			} else {
				char[] cbuf = new char[blockSize];
				CharArrayWriter writer = new CharArrayWriter(blockSize);
				// The first pass writes zero characters before the first read.
				for (int size = 0; size != -1; size = reader.read(cbuf)) {
					writer.write(cbuf, 0, size);
				}
				return new String(writer.toCharArray());
			}
		} catch (XException ex) {
			throw new IOException(ex.getMessage());
		} finally {
			try {
				// Closing the reader also closes the input, so the input is only closed directly
				// when no reader was made.
				if (reader != null) {
					reader.close();
				} else if (input != null) {
					input.close();
				}
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Write the contents of the cache to an output stream.
	 * @param output the stream to which this cache writes its contents.
	 * @throws XException if somethig goes wrong.
	 */
	public void writeContentsToStream(OutputStream output) throws XException
	{
		InputStream input = null;
		try {
			if ((cacheFile != null) || (directSource != null)) {
				input = getInputStream();
				int len;
				byte[] buffer = new byte[blockSize];
				while ((len = input.read(buffer)) >= 0) {
					output.write(buffer, 0, len);
				}
				if (input != null) {
					input.close();
				}
			} else {
				int toread;
				int cached = totalSize;
				int i = 0;
				// Copies whole blocks, then the partial last one. For example, 10000 bytes with
				// 4096-byte blocks are written as 4096, 4096 and 1808.
				while (cached > 0) {
					toread = (cached > blockSize) ? blockSize : cached;
					output.write((byte[]) bufList.get(i++), 0, toread);
					cached -= toread;
				}
			}
		} catch (IOException ex) {
			throw new XException(ex.getMessage());
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Append bytes to this byte cache.
	 * @param bytes source bytes.
	 * @param off start offset in byte array.
	 * @param len number of bytes to append from byte array.
	 * @throws IOException if malfunction.
	 */
	public void appendBytes(byte[] bytes, int off, int len) throws IOException
	{
		// A null array or a zero length is ignored.
		if ((bytes == null) || (len == 0)) {
			return;
		}

		// Once spilled, all further bytes go straight to the file.
		if (cacheFileStream != null) {
			cacheFileStream.write(bytes, off, len);
			return;
		}

		// The file exists but its stream was closed by finishAppend, so it is reopened in append
		// mode.
		if (cacheFile != null) {
			cacheFileStream = new FileOutputStream(cacheFile.getPath(), true);
			registerTempOutputStream(cacheFileStream);
			cacheFileStream.write(bytes, off, len);
			return;
		}

		// A negative fileRollover disables spilling. The check uses the size after this append, so
		// memory never exceeds fileRollover here.
		if ((fileRollover >= 0) && ((totalSize + len) > fileRollover)) {
			rollOverToFile();
			cacheFileStream.write(bytes, off, len);
			return;
		}

		// get how much we can store in current block
		int remain = capacity - totalSize;
		// check if block is full
		if (remain == 0) {
			addBuf();
			remain = blockSize;
		}
		// Fills the rest of the current block, then whole new blocks. The write position is
		// blockSize - remain. This relies on capacity being a multiple of blockSize and curBuf
		// being the last block.
		int lenSoFar = 0;
		int size;
		// loop-till-fit
		while (true) {
			// store only what's left
			size = len - lenSoFar;
			if (size >= remain) {
				size = remain;
			}
			// fill current buffer
			System.arraycopy(bytes, lenSoFar + off, curBuf, blockSize - remain, size);
			// check if we reached total limit
			lenSoFar += size;
			if (lenSoFar == len) {
				break;
			}
			// not yet, so add new buffer and start filling that..
			addBuf();
			remain = blockSize;
		}
		totalSize += len;
	}//	appendBytes

	/**
	 * Append bytes to this byte cache from input stream.
	 * @param input source input stream.
	 * @throws IOException if malfunction.
	 */
	public void appendBytesFromStream(InputStream input) throws IOException
	{
		if (input == null) {
			return;
		}
		int size;
		reopenCacheFileStream();
		if ((fileRollover >= 0) && (cacheFile == null)) {
			// available() is only an estimate. It spills up front when the known bytes already
			// reach the threshold.
			if (((totalSize + input.available()) >= fileRollover)) {
				rollOverToFile();
			}
		}
		if (cacheFileStream != null) {
			byte[] buffer = new byte[blockSize];
			while ((size = input.read(buffer)) >= 0) {
				cacheFileStream.write(buffer, 0, size);
			}
			return;
		}
		// capacity - totalSize is the free space in curBuf. Zero means a new block is needed.
		int remain = capacity - totalSize;
		while (true) {
			if (remain == 0) {
				addBuf();
				remain = blockSize;
			}
			size = input.read(curBuf, blockSize - remain, remain);
			if (size < 0) {
				// A block added just before end of stream holds no bytes. It is dropped so
				// capacity does not count an empty block.
				if (remain == blockSize) {
					removeLastBuf();
				}
				break;
			}
			remain -= size;
			totalSize += size;
			// The current block is already counted in totalSize, so rollOverToFile writes it
			// before the rest of the stream is copied.
			if ((
				 fileRollover >= 0) && (totalSize >= fileRollover)) {
				rollOverToFile();
				byte[] buffer = new byte[blockSize];
				while ((size = input.read(buffer)) >= 0) {
					cacheFileStream.write(buffer, 0, size);
				}
				break;
			}
		}
	}//appendBytesFromStream

	/**
	 * Append bytes to this byte cache from input stream.
	 * @param input source input stream.
	 * @param nrToRead number of bytes to read from stream.
	 * @throws IOException if malfunction.
	 */
	public void appendBytesFromStream(InputStream input, int nrToRead) throws IOException
	{
		if (input == null) {
			return;
		}
		int size;
		reopenCacheFileStream();
		// Spills when the requested length alone would reach the threshold.
		if ((fileRollover >= 0) && (cacheFile == null) && (nrToRead + totalSize) >= fileRollover) {
			rollOverToFile();
		}
		int toRead = nrToRead;
		if (cacheFileStream != null) {
			// The buffer is sized to the whole request.
			byte[] buffer = new byte[nrToRead];
			while ((toRead > 0) && ((size = input.read(buffer, 0, toRead)) >= 0)) {
				cacheFileStream.write(buffer, 0, size);
				toRead -= size;
			}
			return;
		}
		int remain = capacity - totalSize;
		while (toRead > 0) {
			if (remain == 0) {
				addBuf();
				remain = blockSize;
			}
			size = (toRead < remain) ? toRead : remain;
			size = input.read(curBuf, blockSize - remain, size);
			// End of stream stops the copy silently, so fewer than nrToRead bytes may be appended.
			if (size < 0) {
				break;
			}
			toRead -= size;
			remain -= size;
			totalSize += size;
		}
	}//appendBytesFromStream

	/**
	 * Append byte to this byte cache.
	 * @param b byte to append.
	 * @throws IOException if malfunction.
	 */
	public void appendByte(byte b) throws IOException
	{
		reopenCacheFileStream();
		if (cacheFileStream != null) {
			cacheFileStream.write(b);
			return;
		}
		// The check runs before storing, so memory holds at most fileRollover bytes. With 1 MB,
		// byte 1048577 triggers the spill.
		if ((fileRollover >= 0) && (totalSize >= fileRollover)) {
			rollOverToFile();
			cacheFileStream.write(b);
			return;
		}

		// get how much we can store in current block
		int remain = capacity - totalSize;
		// check if block is full
		if (remain == 0) {
			addBuf();
			remain = blockSize;
		}
		// fill current buffer
		curBuf[blockSize - remain] = b;
		totalSize++;
	}//	appendByte

	/**
	 * Add new buffer.
	 */
	private void addBuf()
	{
		// capacity grows in whole blocks, and curBuf always refers to the last block.
		byte[] newBuf = new byte[blockSize];
		bufList.add(newBuf);
		curBuf = newBuf;
		capacity += blockSize;
	}//	addBuf

	/**
	 * Remove last added buffer.
	 */
	private void removeLastBuf()
	{
		// curBuf falls back to the previous block, or null once the list is empty.
		int numBlocks = bufList.size();
		if (numBlocks > 0) {
			bufList.remove(numBlocks - 1);
			numBlocks--;
			curBuf = (numBlocks == 0) ? null : (byte[]) bufList.get(numBlocks - 1);
			capacity -= blockSize;
		}
	}//	removeLastBuf

	/**
	 * Reopen the cache file in append mode if its stream was closed by finishAppend.
	 */
	private void reopenCacheFileStream() throws IOException
	{
		if ((cacheFile != null) && (cacheFileStream == null)) {
			cacheFileStream = new FileOutputStream(cacheFile.getPath(), true);
			registerTempOutputStream(cacheFileStream);
		}
	}

	/**
	 * Drop all content loaded so far, leaving an empty in-memory cache.
	 */
	private void discardContents()
	{
		try {
			freeAllResources();
		} catch (XException ignore) {
		}
		bufList = new ArrayList();
		curBuf = null;
		capacity = totalSize = 0;
	}

	/**
	 * Roll over contents of internal buffers to a file - then forget about internal buffers.
	 * @throws IOException if malfunction.
	 */
	private void rollOverToFile() throws IOException
	{
		// The stream stays open for further appends until finishAppend closes it.
		cacheFile = allocateTempFile();
		cacheFileStream = new FileOutputStream(cacheFile);
		registerTempOutputStream(cacheFileStream);
		int toread;
		int cached = totalSize;
		int i = 0;
		while (cached > 0) {
			toread = (cached > blockSize) ? blockSize : cached;
			cacheFileStream.write((byte[]) bufList.get(i++), 0, toread);
			cached -= toread;
		}
		// From here on the content lives only in cacheFile, and sizes come from its length.
		bufList.clear();
		bufList =  null;
		capacity = totalSize = 0;
	}

	/**
	 * Get bytes at specified offset from this cache.
	 * @param buffer buffer to store the bytes that were read.
	 * @param bufOffset start offset in buffer to write to.
	 * @param readLen number of bytes to read.
	 * @param cacheOffset offset to start reading from byte cache.
	 * @return the number of bytes actually read.
	 * @throws IOException if malfunction.
	 */
	public int getBytesAt(byte[] buffer, int bufOffset, int readLen, int cacheOffset) throws IOException
	{
		// cacheOffset at or past the end returns -1, as an end-of-stream signal. Only the
		// in-memory blocks are read.
		if ((readLen < 0) || (readLen > buffer.length) || (bufOffset < 0)) {
			throw new IOException("invalid read params: cnt = " + readLen + ", off = " + bufOffset);
		}

		if (cacheOffset < 0) {
			throw new IOException("invalid offset: " + cacheOffset);
		}

		if (cacheOffset >= totalSize) {
			return -1;
		}

		if (readLen == 0) {
			return 0;
		}

		// remaining bytes: total stored minus current offset
		int remain = totalSize - cacheOffset;
		// now if requested to read more than this, then adjust
		if (readLen > remain) {
			readLen = remain;
		}

		// This needs blockSize to be a power of two matching blockShift. For example, with 4096
		// and shift 12, offset 10000 maps to block 2 at position 1808.
		int index = cacheOffset >> blockShift;		// get first block to read from..
		byte[] buf = (byte[]) bufList.get(index);
		int fromOffset = cacheOffset & (blockSize - 1); // and get offset in that block
		// calculate how much to read from that block
		int sizeToRead = blockSize - (cacheOffset & (blockSize - 1));
		// check if we have less than that: choose whichever is less
		if (remain < sizeToRead) {
			sizeToRead = remain;
		}
		int lenSoFar = 0;
		int size;
		// loop-till-done
		while (true) {
			size = readLen - lenSoFar;
			// read only what's needed
			if (size >= sizeToRead) {
				size = sizeToRead;
			}
			// copy into buffer
			System.arraycopy(buf, fromOffset, buffer, lenSoFar + bufOffset, size);
			// check if we reached total limit
			lenSoFar += size;
			if (lenSoFar == readLen) {
				break;
			}

			// not yet, so now read from the next buffer
			remain -= size;
			index++;
			buf = (byte[]) bufList.get(index);
			// calculate how much to read from that block
			sizeToRead = (remain < blockSize) ? remain : blockSize;
			// do not forget to reset fromOffset
			fromOffset = 0;
		}
		return lenSoFar;
	}//getBytesAt

	/**
	 * @return <code>true</code> if this byte cache is immutable, <code>false</code> otherwise
	 */
	public boolean isImmutable()
	{
		return immutable;
	}

	/**
	 * @param isImmutable set to <code>true</code> to stop handing out output streams
	 * for this byte cache.
	 */
	public void setImmutable(boolean isImmutable)
	{
		this.immutable = isImmutable;
	}


	/**
	 * Get string representation of this byte cache.
	 * @return string representing this byte cache.
	 */
	public String toString()
	{
		StringBuffer strBuf = new StringBuffer("byte cache, cache size = ");
		strBuf.append(getCachedByteCount());
		if (cacheFile != null) {
			strBuf.append(", cache file: ").append(cacheFile);
		}
		try {
			strBuf.append("\r\ncontent:\r\n");
			strBuf.append(new String(toByteArray()));
		} catch (Exception ignore) {
		}
		return strBuf.toString();
	}//	toString

	/**
	 * Call to indicate append phase is over.
	 * @throws IOException if malfunction.
	 */
	public void finishAppend() throws IOException
	{
		// A later appendBytes reopens the file in append mode.
		if (cacheFileStream != null) {
			cacheFileStream.close();
			unregisterTempOutputStream(cacheFileStream);
			cacheFileStream = null;
		}
	}//	finishAppend

	/**
	 * Free (heap and/or disk) memory associated with this instance.
	 * @throws XException if malfunction.
	 */
	public void freeAllResources() throws XException
	{
		// The stream is closed before the file is deleted, so the delete is not attempted on an
		// open file.
		if (cacheFileStream != null) {
			try {
				cacheFileStream.close();
			} catch (IOException ex) {
				throw new XException(ex.getMessage());
			}
			cacheFileStream = null;
		}
		if (cacheFile != null) {
			// Also removes the file from the set the shutdown hook deletes.
			returnTempFile(cacheFile, true);
			cacheFile = null;
		}
		if (bufList != null) {
			bufList.clear();
			capacity = totalSize = 0;
			bufList = null;
		}
	}//	freeAllResources

	/**
	 * Frees all resources of this byte cache.
	 * @throws Throwable if freeing fails.
	 */
	public void finalize() throws Throwable
	{
		// Releases memory and deletes the cache file when the cache is collected.
		freeAllResources();
		super.finalize();
	}

	private static File allocateTempFile() throws IOException
	{
		// A null tempDir makes createTempFile use the system default temporary directory.
		File theTempFile = File.createTempFile("med", ".pld", tempDir);
		allocateTempFileSet(theTempFile);
		return theTempFile;
	}

	private static synchronized void allocateTempFileSet(File theTempFile) throws IOException
	{
		// The set and a single shutdown hook are created together with the first temporary file.
		if (tempFileSet == null) {
			tempFileSet = new TreeSet();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run()
				{
					// Open streams are closed first, so the files can be deleted afterwards.
					closeAllTempOutputStreams();
					closeAllTempInputStreams();
					Iterator iter = tempFileSet.iterator();
					while (iter.hasNext()) {
						// Passing false avoids changing tempFileSet while it is being iterated.
						returnTempFile((File)iter.next(), false);
					}
				}//	run
			});
		}//	if
		tempFileSet.add(theTempFile);
	}//	allocateTempFileSet

	private static synchronized void registerTempOutputStream(OutputStream stream)
	{
		if (tempOutputStreams == null) {
			// Weak keys keep an unclosed stream from staying reachable only through this registry.
			// The values are unused.
			tempOutputStreams = new WeakHashMap();
		}
		tempOutputStreams.put(stream, null);
	}

	private static synchronized void unregisterTempOutputStream(OutputStream stream)
	{
		tempOutputStreams.remove(stream);
	}

	private static void closeAllTempOutputStreams()
	{
		if (tempOutputStreams == null) {
			return;
		}
		Iterator streams = tempOutputStreams.keySet().iterator();
		while (streams.hasNext()) {
			OutputStream stream = (OutputStream)streams.next();
			try {
				stream.close();
			} catch (IOException ignore) {
			}
		}
	}

	private static synchronized void registerTempInputStream(InputStream stream)
	{
		if (tempInputStreams == null) {
			tempInputStreams = new WeakHashMap();
		}
		tempInputStreams.put(stream, null);
	}

	private static synchronized void unregisterTempInputStream(InputStream stream)
	{
		tempInputStreams.remove(stream);
	}

	private static void closeAllTempInputStreams()
	{
		if (tempInputStreams == null) {
			return;
		}
		Iterator streams = tempInputStreams.keySet().iterator();
		while (streams.hasNext()) {
			InputStream stream = (InputStream)streams.next();
			try {
				stream.close();
			} catch (IOException ignore) {
			}
		}
	}

	private static void returnTempFile(File theTempFile, boolean removeFromSet)
	{
		if (removeFromSet) {
			// The shutdown hook passes false because it is iterating the set.
			synchronized (ByteCache.class) {
				tempFileSet.remove(theTempFile);
			}
		}
		theTempFile.delete();
	}

	/**
	 * File reader that registers itself, so the shutdown hook can close it before deleting the
	 * file.
	 */
	private static class TempInputStream extends FileInputStream
	{
		private final ByteCache owner;
		TempInputStream(ByteCache owner, File file)  throws FileNotFoundException
		{
			super(file);
			this.owner = owner;
			ByteCache.registerTempInputStream(this);
		}

		public void close() throws IOException
		{
			ByteCache.unregisterTempInputStream(this);
			super.close();
		}
	}

	/**
	 * Writer that appends straight into the owning cache. It is handed out by getOutputStream.
	 */
	private static class OutStream extends OutputStream
	{
		private final ByteCache owner;

		/**
		 Create a new output stream for the given byte cache.
		 @param theOwner the byte cache.
		 */
		public OutStream(ByteCache theOwner)
		{
			owner = theOwner;
		}

		/**
		 Writes the specified byte to this output stream.
		 The byte to be written is the eight low-order bits of the
		 argument <code>b</code>. The 24 high-order bits of
		 <code>b</code> are ignored.
		 The byte is stored in the underlying byte cache.
		 @exception  IOException  if an I/O error occurs.
		 */
		public void write(int b) throws IOException
		{
			// Only the low eight bits are kept.
			owner.appendByte((byte) b);
		}

		/**
		 Writes <code>len</code> bytes from the specified
		 byte array starting at offset <code>off</code> to
		 the byte cache.

		 @param      b     the data.
		 @param      off   the start offset in the data.
		 @param      len   the number of bytes to write.
		 @exception  IOException  if an I/O error occurs.
		 */
		public void write(byte b[], int off, int len) throws IOException
		{
			owner.appendBytes(b, off, len);
		}

		/**
		 Flushes this output stream. This does nothing.
		 @exception  IOException  if an I/O error occurs.
		 */
		public void flush() throws IOException
		{
		}

		/**
		 Closes this output stream.
		 @exception  IOException  if an I/O error occurs.
		 */
		public void close() throws IOException
		{
			// clean up: closes the cache file stream, if any
			owner.finishAppend();
		}

		/**
		 Ensures that the <code>close</code> method of this
		 output stream is called when there are no
		 more references to this stream.
		 @exception  Throwable  if finalizing fails.
		 */
		public void finalize() throws Throwable
		{
			try {
				close();
			} catch (IOException ignore) {
			}
			super.finalize();
		}
	}

	/**
	 * Class for extracing input stream from the byte cache.
	 */
	private static class InStream extends InputStream
	{
		/**
		 * Read position of this stream. Several InStreams on one cache advance independently.
		 */
		private int offset;
		private byte[] buf;
		private final ByteCache owner;

		public InStream(ByteCache theOwner)
		{
			owner = theOwner;
			buf = new byte[1];
		}

		/**
		 * Reads the next byte of data from the input stream.The value byte is
		 * returned as an <code>int</code> in the range <code>0</code> to
		 * <code>255</code>. If no byte is available because the end of the stream
		 * has been reached, the value <code>-1</code> is returned.
		 *
		 * @return the next byte of data, or <code>-1</code> if the end of the
		 *	   stream has been reached.
		 */
		public int read() throws IOException
		{
			// A one-byte read either returns 1 or -1 at the end.
			if (owner.getBytesAt(buf, 0, 1, offset) != -1) {
				offset++;
				return buf[0] & 0xff;
			} else {
				return -1;
			}
		}

		public int read(byte b[], int off, int len) throws IOException
		{
			int actSize = owner.getBytesAt(b, off, len, offset);
			if (actSize != -1) {
				offset += actSize;
			}
			return actSize;
		}

		public long skip(long toSkip) throws IOException
		{
			long realToSkip = 0;
			int remaining = available();
			// Skipping is clamped to the bytes left.
			if (toSkip > remaining) {
				realToSkip = remaining;
				offset += remaining;
			} else {
				offset += (realToSkip = toSkip);
			}
			return realToSkip;
		}

		public int available() throws IOException
		{
			// This may load a direct source into the cache first.
			return owner.getCachedByteCount() - offset;
		}

		/**
		 *     Closes this input stream.
		 * @exception  IOException  if an I/O error occurs.
		 */
		public void close() throws IOException
		{
		}

		public void reset() throws IOException
		{
			// Always rewinds to the start, whether or not mark was called.
			offset = 0;
		}
	}

	/**
	 * Contruct an identical copy of this byte cache. If any resources (e.g. cache files) are
	 * still in use by this byte cache, then the cloned instance may want to use these
	 * resources, but it will not be able to have exclusive use of them - so it should
	 * use these at its own risk..
	 *
	 * @return a freshly constructed clone.
	 * @throws CloneNotSupportedException on any malfunction.
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		//
		// first do standard clone
		//
		ByteCache bac = (ByteCache) super.clone();
		//
		// but now reset (heep) resources
		//
		bac.bufList = null;
		// super.clone copied the references. They are cleared so the two caches never share blocks
		// or a cache file, and freeing one does not affect the other.
		bac.cacheFile = null;
		bac.cacheFileStream = null;
		bac.capacity = 0;
		bac.curBuf = null;
		bac.totalSize = 0;

		//
		// for the things which have no easy clone, do some default things:
		// first, if it appears use a direct source, trust that that is shared
		// by all clones (need to document that, though!)
		//
		if (getDirectSource() != null) {
			// A resolver-backed clone shares the resolver and holds no bytes of its own.
			return bac;
		}

		//
		// now, prepare scene for restoring all bytes from this cache (if appropriate) into the
		// mem cache of the clone
		//
		bac.bufList = new ArrayList();

		// get all contents and set those in clone
		InputStream is = null;
		try {
			is = getInputStream();
			// The clone gets its own copy. It may spill into its own temporary file when large.
			bac.appendBytesFromStream(is);
			bac.finishAppend();
		} catch (IOException ex) {
			throw new CloneNotSupportedException("Payload.clone: " + ex);
		} catch (XException ex) {
			throw new CloneNotSupportedException("Payload.clone: " + ex);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Throwable ex) {
			}
		}
		return bac;
	}//	clone

	/**
	 * Determine the best fitting block size based on the available size from an input stream.
	 * @param is the stream.
	 * @return the best block size for caching bytes from this input stream.
	 */
	private static int determineBestBlockSize(InputStream is)
	{
		int length;
		try {
			length = is.available();
		} catch (IOException ignore) {
			return defBlockSize;
		}
		// Clamps available() to the range 1024 up to the default block size. For example, 500
		// gives 1024, 3000 rounds up to 4096 and 100000 gives the default.
		if (length <= MIN_PREFERRED_BLOCK_SIZE) {
			return MIN_PREFERRED_BLOCK_SIZE;
		} else if (length > defBlockSize) {
			return defBlockSize;
		} else {
			int mask = 0x40000000;  // start with bit 30: bit 31 is the sign bit...
			boolean topBitSet = false; // no top bit set yet
			boolean shifting = false;  // no need to shift

			// check all but the sign bit to see if we have a non-power of 2.
			// in that case, round up to next power of 2.
			for (int i = 0; i < 31; i++) {
				if ((mask & length) != 0x0) {
					if (topBitSet) { // top bit already found, so shifting needed
						shifting = true;
						// unset this bit - does not affect top bit, as this is a lower bit (lower power of 2)
						length &= ~mask;
					} else {
						topBitSet = true;
					}
				}
				// 1 bit = 1 right shift
				mask >>= 1;
			}
			// Not doubled when length is already an exact power of two.
			if (shifting) {
				length <<= 1; // roundup to next bigger power of 2
			}
		}
		return length;
	}

	/**
	  * Print cache statistics.
	  */
	public static synchronized void dumpCacheInfo()
	{
		int cnt = 0;
		int fileCnt = 0;
		int directSourceCnt = 0;
		long cachedSize = 0;
		long totalSize = 0;
		long fileSize = 0;

		if ((activeCaches == null) || (writer == null)) {
			return;
		}

		// Counts file caches first, then resolver caches. The "memory caches" line reports cnt -
		// fileCnt, which includes the resolver caches.
		for (Iterator iter = activeCaches.keySet().iterator(); iter.hasNext();) {
			ByteCache bac = (ByteCache) iter.next();
			cnt++;
			if (bac.getCacheFile() != null) {
				fileCnt++;
				fileSize += bac.getCachedByteCount();
			} else if (bac.getDirectSource() != null) {
				directSourceCnt++;
			} else {
				cachedSize += bac.getCachedByteCount();
				totalSize += bac.getCapacity();
			}
		}

		writer.println("========================================");
		writer.println("Byte Cache statistics at " + new Date());
		writer.println("active bytes caches: " + cnt);
		writer.println("memory caches: " + (cnt - fileCnt) + ", file caches: " + fileCnt + ", direct sources: " + directSourceCnt);
		// Used bytes over allocated capacity. For example, 3000 of 4096 prints "73%".
		writer.println("memory byte usage: " + cachedSize + '/' + totalSize + '(' + ((totalSize == 0) ? "0%" : NumberFormat.getPercentInstance().format((double) cachedSize / (double) totalSize)) + ')');
		writer.println("file byte usage: " + fileSize);
		writer.println("========================================");
		writer.println();
	}//	dumpCacheInfo

	/**
	 * Start monitoring the byte cache resource usage.
	 * @param backgroundDumpPeriodMsec interval (millis) to dump byte cache info.
	 */
	public static void startStatisticsMonitor(int backgroundDumpPeriodMsec)
	{
		Thread th = new StatisticsMonitorThread(backgroundDumpPeriodMsec);
		// As a daemon thread, the monitor does not keep the JVM running.
		th.setDaemon(true);
		th.start();
	}

	/**
	 * Main method for testing.
	 */
	public static void main(String[] s) throws Exception
	{
		String filename = (s.length > 0) ? s[0] : "ByteCache.java";
		FileInputStream input = new FileInputStream(filename);
		int len;

		long curms = System.currentTimeMillis();
		// Uses 16 KB blocks to match the 16 KB read buffer below.
		ByteCache cache = new ByteCache(16 * 1024);

		OutputStream stream = cache.getOutputStream();
		byte[] buf = new byte[16 * 1024];
		while ((len = input.read(buf)) >= 0) {
			stream.write(buf, 0, len);
		}
		input.close();

		InputStream is = cache.getInputStream();
		System.out.println("available: " + is.available());
		byte[] buf1 = new byte[100];
		int n;
		while ((n = is.read(buf1)) >= 0) {
			for (int i = 0; i < n; i++) {
			}
		}

		is.close();
		curms = System.currentTimeMillis() - curms;
		System.out.println("total time: " + curms);
		System.out.println("total memory: " + Runtime.getRuntime().totalMemory());
		cache.freeAllResources();
	}//	main
}//	ByteCache

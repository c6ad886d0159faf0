package com.talbemex.dms;

/**
 * Every callback here is an empty method, so a subclass overrides only the events it needs and
 * ignores the rest. The info classes are plain public field holders with no checks or defaults of
 * their own, so any field the reader leaves unset stays null, false or zero. Callers should test
 * Payload and Error for null before use.
 */
public class DMSDiagnostics
	{
	/**
	* Received when audio stream is read by the audio reader.
	*
	* @param info result.
	*/
	public void onAudioResult(AudioReaderInfo info) {}

	/**
	* Received when an audio file is read.
	*
	* @param fileURL Target audio file to be read.
	*/
	public void onAudioFileBegin(String fileURL) {}

	/**
	* Received when an audio file is completed.
	*
	* @param fileURL Target audio file been read.
	*/
	public void onAudioFileEnd(String fileURL) {}

	/**
	* Received when image frame is read by the image reader.
	*
	* @param info result.
	*/
	public void onImageResult(ImageReaderInfo info) {}

	/**
	* Received when an image file is read.
	*
	* @param fileURL Target image file to be read.
	*/
	public void onImageFileBegin(String fileURL) {}

	/**
	* Received when an image file is completed.
	*
	* @param fileURL Target image file being read.
	*/
	public void onImageFileEnd(String fileURL) {}

	/**
	* ImageReaderInfo class to be used for diagnostic information in image reader
	*/
	public static class ImageReaderInfo
		{
		/** Human readable name for the reader type being reported on */
		public String ReaderName;
		
		/** @return true if an image frame was automated detected and read */
		public boolean Detected;				

		/** @return error message */
		public String Error;		

		/** Frame index since reset */
		public long FrameIndex;

		/** @return payload read from the image frame */
		public DMSPayload Payload;		
		}

	/**
	* AudioReaderInfo class to be used for diagnostic information in audio reader
	*/
	public static class AudioReaderInfo
	{
		/** Human readable name for the reader type being reported on */
		public String ReaderName;
		
		/** @return true if an audio stream was automated detected and read */
		public boolean Detected;

		/** @return error message */
		public String Error;

 		/** @return true if not in detection mode and ready for new results */
 		public boolean Idle;
 		
		/** @return Sample index since reset */
 		public long SampleIndex;

		/** @return Current stream position in seconds */
 		public double StreamPosition;

		/** @return Size of the current input array */
 		public int InputArraySize;

		/** @return payload read from the audio stream */
 		public DMSPayload Payload;

 		/** The sample rate being currently used */
 		public int SampleRate;
		}
	}

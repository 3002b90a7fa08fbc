/*
 * Measures wall-clock time between a start and an end point and logs both through LOG.time. Each
 * instance records its start time in the constructor and logs the gap in showTime, at most once.
 * The static beginTraceTime and endTraceTime methods keep a shared list of instances keyed by an
 * integer id. begin rejects negative or duplicate ids, and end removes the matching entry and logs
 * its time. Both are synchronized on the class, so paired calls from different threads see one
 * list.
 */
package kr.co.cymetor.utils;

import java.util.Date;
import java.util.Vector;

public class TC
{
	/**
	 * Tag for timers created by beginTraceTime. setTag is not synchronized, so only timers created
	 * after the change use the new tag.
	 */
	private static String	m_strDefaultTag = "TIMECHECK";
	/**
	 * Created lazily by the first beginTraceTime, so endTraceTime before any begin only logs an
	 * error.
	 */
	private static Vector<TC>  m_vecTime = null;

	/**
	 * Set once the end has been logged, so later showTime or finalize calls log nothing.
	 */
	private boolean 	m_bEnd 		= false;
	private int 		m_nTraceId 	= 0;
	private long		m_lStartTime = 0;
	private String 		m_strMessage = "";
	private String		m_strTag = "";  

	public TC(String strTag, String strMessage){
		this(strTag, strMessage, 0);
	}
	public TC(String strTag, String strMessage, int nTraceId){

		LOG.time("[%s] START TIME CHECK : %s", strTag, strMessage);
		m_strTag = strTag;
		m_strMessage = strMessage;

		m_bEnd = false;
		Date date = new Date();
		m_lStartTime = date.getTime();
		m_nTraceId = nTraceId;
	}

	public static synchronized void beginTraceTime(int nTraceId, String strMessage)
	{
		if(nTraceId < 0)
		{
			LOG.error("-- ERROR : invalid parameter (%d)", nTraceId );
			return;
		}

		if(m_vecTime == null )
		{
			m_vecTime = new Vector<TC>();
		}
		else
		{
			// Linear scan that rejects an id already in the list, so each id can have at most one
			// running timer.
			for(int i = 0; i < m_vecTime.size(); i++)
			{
				TC objTime = m_vecTime.get(i);

				if(objTime == null)
				{
					LOG.error("-- ERROR : no exist id (%d)", nTraceId );
					return;
				}

				if(objTime.matchesId(nTraceId))
				{
					LOG.error("-- ERROR : alread exist id (%d)", nTraceId );
					return;
				}
			}
		}

		String   strMessage2 = "default";
		// strMessage must not be null, since length() is called on it. An empty message is logged
		// as "default".
		if(strMessage.length() > 0) strMessage2 = strMessage;

		TC objTime = null;
		objTime = new TC(m_strDefaultTag, strMessage2, nTraceId);
		m_vecTime.add(objTime);
		return;
	}

	public static synchronized void endTraceTime(int nTraceId)
	{
		if(nTraceId < 0)
		{
			LOG.error("-- ERROR : invalid parameter (%d)", nTraceId );
			return;
		}

		if((m_vecTime) == null ) { LOG.error("-- ERROR :  m_vecTime is null" ); return; }

		for(int i = 0; i < m_vecTime.size(); i++)
		{
			TC objTime = m_vecTime.get(i);

			if(objTime == null)
			{
				LOG.error("-- ERROR : no exist id (%d)", nTraceId );
				return;
			}

			if(objTime.matchesId(nTraceId))
			{
				// Removed before logging, so the same id can be passed to beginTraceTime again
				// straight away.
				m_vecTime.remove(i);
				objTime.showTime();
				objTime = null;
				return;
			}
		}

		LOG.error("-- ERROR : no exist id (%d)", nTraceId );
		return;
	}

	public static void setTag(String strTag){
		m_strDefaultTag = strTag;
	}

    public void showTime(){
		if( !m_bEnd )
		{
			Date date = new Date();
			long nCurTime = date.getTime();
			// Gap in milliseconds, for example a start of 1000 and a current time of 1250 give
			// 250.
			long nGapTime = nCurTime - m_lStartTime;

			LOG.time("[%s] END TIME CHECK   : %s (%l ms)", m_strTag, m_strMessage, nGapTime);
        	m_bEnd = true;
		}

    }

	@Override
	protected void finalize() throws Throwable {
		// Logs the end time of a timer that was never shown if it is finalized. m_bEnd stops a
		// second log line.
		showTime();
		super.finalize();
	}

	private boolean matchesId(int nTraceId)
	{
		return ( m_nTraceId == nTraceId );
	}
	
}

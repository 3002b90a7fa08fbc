/*
 * Answers four queries about a card applet identified by its aid: detail info, life cycle, package
 * version and cap version. Each public query validates the aid and the stored stId, checks that
 * the component is connected with a smart card and permission, then submits a worker to the shared
 * WorkerPoolExecutor with this object as its listener and returns at once. A failure found before
 * submission is mapped to an APIResultCode and posted through m_oHandler to onResultAPI. After
 * submission, the worker's reports arrive in onDispatchFromWorker and onTerminateFromWorker, which
 * repost them the same way. The class is a lazily created singleton that uses state inherited from
 * AbstractSEM.
 */
package com.cysanix.smarttouch.sem.applet;

import android.content.Context;

import com.cysanix.smarttouch.sem.AbstractSEM;
import com.cysanix.smarttouch.sem.tools.common.APIResultCode;
import com.cysanix.smarttouch.sem.tools.common.APITypeCode;
import com.cysanix.smarttouch.sem.tools.common.STIllegarCompPermissionException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarSmartCardException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStIdException;
import com.cysanix.smarttouch.sem.tools.common.STIllegarStateException;
import com.cysanix.smarttouch.sem.tools.dao.SEMAppInfo;
import com.cysanix.smarttouch.sem.tools.dao.SEMDispatchData;
import com.cysanix.smarttouch.sem.tools.dao.SEMResultData;
import com.cysanix.smarttouch.sem.tools.dao.STAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.dao.STAppletDetailInfo;
import com.cysanix.smarttouch.sem.tools.dao.STAppletStatus;
import com.cysanix.smarttouch.sem.tools.network.AbstractWorker;
import com.cysanix.smarttouch.sem.tools.network.WorkerPoolExecutor;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletCapVersion;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletInfo;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletLifeCycle;
import com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletVersion;

import kr.co.cymetor.utils.LOG;

/**
 * Implements OnWorkerListener so that each worker submitted below can report back to the same
 * instance that sent it.
 */
public class Info extends AbstractSEM implements AbstractWorker.OnWorkerListener{
	/**
	 * Used as the component ID passed to the super constructor, as the key for the app info
	 * lookup, and as an argument to each worker.
	 */
	public static final String COMPONENT_ID 			= "APPLET_INFO";

	/**
	 * Held statically so that every getInstance call after the first returns the same object.
	 */
	private static Info instance = null;

	private Info(Context context, String compID) {
		super(context, compID);
		LOG.info(">> Info()");
		LOG.info("++ context : [%s]", context);
		LOG.info("++ compId : [%s]", compID);
	}

	/**
	 * Creates the instance on the first call only; later calls ignore their context argument, so
	 * the first context passed stays in use for all queries.
	 */
	public static Info getInstance(Context context) {
		LOG.info(">> getInstance()");
		LOG.info("++ context : [%s]");
		if (instance == null) {
			instance = new Info(context, COMPONENT_ID);
		}
		return instance;
	}

	/**
	 * Only adds a log line before AbstractSEM's own finalize.
	 */
	@Override
	public void finalize() {
		LOG.info(">> finalize()");
		super.finalize();
	}

	/**
	 * Receives a worker's final result, logs it according to the API type, then forwards the api,
	 * the result code and the raw data to the connection listener.
	 */
	@Override
	public void onTerminateFromWorker(APITypeCode api, APIResultCode result, Object resultData) {
		LOG.info(">> onTerminateFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ result : [%s]", result);
		LOG.info("++ resultData : [%s]", resultData);

		// Each branch casts resultData to the type its API returns, for example a String for
		// APPLET_INFO_GET_APPLET_VERSION; a failed cast, or null data reaching a dump call, is
		// caught below and only logged, so it does not stop the result from being forwarded.
		try {
			if(APITypeCode.APPLET_INFO_GET_APPLET_INFO.equals(api)) {
				STAppletDetailInfo appletDetailInfo = (STAppletDetailInfo)resultData;
				appletDetailInfo.dump(appletDetailInfo);
			} else if(APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE.equals(api)) {
				STAppletStatus status = (STAppletStatus)resultData;
				status.dump(status);
			} else if(APITypeCode.APPLET_INFO_GET_APPLET_VERSION.equals(api)) {
				String version = (String)resultData;
				LOG.info("++ version : [%s]", version);
			} else if(APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION.equals(api)) {
				STAppletCapVersion capVersion = (STAppletCapVersion)resultData;
				LOG.info("++ applet cap version : [%s]", capVersion);
			}
		} catch (Exception e) {
			LOG.error(e);
		} finally {
			// Runs in finally so the listener hears the result even when the logging above threw;
			// the unchanged resultData is sent, not the cast value, and nothing is posted when no
			// listener is set.
			if (m_onSEManagerConnection != null) {
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						SEMResultData objSEMResultData = SEMResultData.getInstance();
						objSEMResultData.setType(api);
						objSEMResultData.setResultCode(result);
						objSEMResultData.setData(resultData);
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * Relays an intermediate status and message from a worker to the listener's onDispatchAPI,
	 * posted through m_oHandler like final results; with no listener set it is only logged.
	 */
	@Override
	public void onDispatchFromWorker(APITypeCode api, String status, String message) {
		LOG.info(">> onDispatchFromWorker()");
		LOG.info("++ api : [%s]", api);
		LOG.info("++ status : [%s]", status);
		LOG.info("++ message : [%s]", message);
		if (m_onSEManagerConnection != null) {
			m_oHandler.post(new Runnable() {
				@Override
				public void run() {
					SEMDispatchData dispatch = SEMDispatchData.getInstance();
					dispatch.setType(api);
					dispatch.setStatus(status);
					dispatch.setMessage(message);
					m_onSEManagerConnection.onDispatchAPI(dispatch);
				}
			});
		}
	}

	/**
	 * <pre>
	 * applet info 정보를 조회해서 
	 * 파라미터로 넘어온 aid값에 해당하는 어플릿 정보를 얻는다.
	 * 실패 시 결과 코드를 onResultAPI 로 전달한다.
	 *  </pre>
	 * 
	 * 	@see com.cysanix.smarttouch.sem.tools.network.AbstractWorker
	 * 
	 * 	@see com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletInfo
	 * 
	 *  @param aid 조회할 어플릿의 aid
	 */
	public void getAppletInfo(String aid) {
		LOG.info(">> getAppletInfo()");
		LOG.info("++ aid : [%s]", aid);

		// Stays SUCCESS only when the worker was submitted; the finally block uses it to decide
		// whether this call must report an error itself.
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			// Checked before the stId so that, for example, a call with an empty aid and no stId
			// reports ERROR_INVALID_PARAM rather than ERROR_INVALID_STID.
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			// Throws before any worker is built when the component is not connected, has no smart
			// card or lacks permission; the catch chain below maps each case to its result code.
			checkBeforeExecute();
			String iccid = generateIccid();
			// If no app info is stored under COMPONENT_ID, getPkgName below throws a
			// NullPointerException, which the generic catch turns into ERROR_UNKNOWN.
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
			// Returns without waiting; the result reaches onTerminateFromWorker later, so on
			// success this method posts nothing itself.
			executor.execute(new WorkerToGetAppletInfo(m_oContext, m_strStId, iccid, appInfo.getPkgName(), COMPONENT_ID, aid, this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			// Posts only failures, with null data; since every exception is caught here, the
			// caller never sees a throw and learns of a failure only through onResultAPI.
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_INFO_GET_APPLET_INFO, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * <pre>
	 * applet life cycle 조회해서 
	 * 파라미터로 넘어온 aid값에 해당하는 어플릿 lifecycle를 얻는다.  
	 * 실패 시 결과 코드를 onResultAPI 로 전달한다.
	 *  </pre>
	 * 
	 * 	@see com.cysanix.smarttouch.sem.tools.network.AbstractWorker
	 * 
	 * 	@see com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletLifeCycle
	 * 
	 *  @param aid 조회할 어플릿의 aid
	 */
	public void getAppletLifeCycle(String aid) {
		// Same flow as getAppletInfo; only the worker class and the APITypeCode reported on
		// failure differ.
		LOG.info(">> getAppletLifeCycle()");
		LOG.info("++ aid : [%s]", aid);
		
		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkBeforeExecute();
			String iccid = generateIccid();
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
			executor.execute(new WorkerToGetAppletLifeCycle(m_oContext, m_strStId, iccid, appInfo.getPkgName(), COMPONENT_ID, aid, this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				// The failure is tagged APPLET_INFO_GET_APPLET_LIFE_CYCLE so the listener can tell
				// it apart from failures of the other three queries.
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_INFO_GET_APPLET_LIFE_CYCLE, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

	/**
	 * <pre>
	 * applet package version 정보를 조회해서 
	 * 파라미터로 넘어온 aid값에 해당하는 어플릿 package version를 얻는다.
	 * 실패 시 결과 코드를 onResultAPI 로 전달한다.
	 *  </pre>
	 * 
	 * 	@see com.cysanix.smarttouch.sem.tools.network.AbstractWorker
	 * 
	 * 	@see com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletVersion
	 * 
	 *  @param aid 조회할 어플릿의 aid
	 */
	public void getAppletVersion(String aid) {
		// Same validation and submission as the other queries; on success the worker's result
		// arrives in onTerminateFromWorker, where it is cast to a String.
		LOG.info(">> getAppletVersion()");
		LOG.info("++ aid : [%s]", aid);

		APIResultCode resultCode = APIResultCode.SUCCESS;
		try {
			if (aid == null || aid.length() < 1) {
				throw new IllegalArgumentException("***** aid is invalid !!");
			}
			
			if (m_strStId == null || m_strStId.length() < 1) {
				throw new STIllegarStIdException("***** invalid stId");
			}
			
			checkBeforeExecute();
			String iccid = generateIccid();
			SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
			WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
			executor.execute(new WorkerToGetAppletVersion(m_oContext, m_strStId, iccid, appInfo.getPkgName(), COMPONENT_ID, aid, this));
		} catch (IllegalArgumentException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_PARAM;
		} catch (STIllegarStIdException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_STID;
		} catch (STIllegarStateException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
		} catch (STIllegarSmartCardException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
		} catch (STIllegarCompPermissionException e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
		} catch (Exception e) {
			LOG.error(e);
			resultCode = APIResultCode.ERROR_UNKNOWN;
		} finally {
			if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
				// Tagged APPLET_INFO_GET_APPLET_VERSION so the failure matches the type a
				// successful result for this query would carry.
				final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_INFO_GET_APPLET_VERSION, resultCode, null);
				m_oHandler.post(new Runnable() {
					@Override
					public void run() {
						m_onSEManagerConnection.onResultAPI(objSEMResultData);
					}
				});
			}
		}
	}

    /**
     * <pre>
     * applet cap version 정보를 조회해서
     * 파라미터로 넘어온 aid값에 해당하는 어플릿 cap version를 얻는다.
     * 실패 시 결과 코드를 onResultAPI 로 전달한다.
     *  </pre>
     *
     *     @see com.cysanix.smarttouch.sem.tools.network.AbstractWorker
     *
     *     @see com.cysanix.smarttouch.sem.tools.network.usp.WorkerToGetAppletCapVersion
     *
     *  @param aid 조회할 어플릿의 aid
     */
    public void getAppletCapVersion(String aid) {
        // Same flow again; on success the worker's result arrives in onTerminateFromWorker, where
        // it is cast to STAppletCapVersion.
        LOG.info(">> getAppletCapVersion()");
        LOG.info("++ aid : [%s]", aid);

        APIResultCode resultCode = APIResultCode.SUCCESS;
        try {
            if (aid == null || aid.length() < 1) {
                throw new IllegalArgumentException("***** aid is invalid !!");
            }

            if (m_strStId == null || m_strStId.length() < 1) {
                throw new STIllegarStIdException("***** invalid stId");
            }

            checkBeforeExecute();
            String iccid = generateIccid();
            SEMAppInfo appInfo = m_oGlobalRepository.getAppInfo(COMPONENT_ID);
            WorkerPoolExecutor executor = WorkerPoolExecutor.getInstance();
            executor.execute(new WorkerToGetAppletCapVersion(m_oContext, m_strStId, iccid, appInfo.getPkgName(), COMPONENT_ID, aid, this));
        } catch (IllegalArgumentException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_PARAM;
        } catch (STIllegarStIdException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_STID;
        } catch (STIllegarStateException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_COMPONENT_STATE;
        } catch (STIllegarSmartCardException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_INVALID_SMARTCARD;
        } catch (STIllegarCompPermissionException e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_COMPONENT_PERMISSION_FAIL;
        } catch (Exception e) {
            LOG.error(e);
            resultCode = APIResultCode.ERROR_UNKNOWN;
        } finally {
            if (!APIResultCode.SUCCESS.equals(resultCode) && m_onSEManagerConnection != null) {
                // Tagged APPLET_INFO_GET_APPLET_CAP_VERSION, the same type onTerminateFromWorker
                // matches for this query's successful result.
                final SEMResultData objSEMResultData = SEMResultData.getInstance(APITypeCode.APPLET_INFO_GET_APPLET_CAP_VERSION, resultCode, null);
                m_oHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_onSEManagerConnection.onResultAPI(objSEMResultData);
                    }
                });
            }
        }
    }
    /**
     * Checks that the component may run a query, in this order: a repository exists, the state is
     * 50, a smart card is available, and the component passes the repository's permission check.
     */
    private void checkBeforeExecute() throws Exception {
		LOG.info(">> beforeExecute()");
		// A null repository is reported as a state error, the same exception as a wrong state, so
		// callers get ERROR_INVALID_COMPONENT_STATE either way.
		if (m_oGlobalRepository == null) {
			throw new STIllegarStateException("***** component state is not connected !!");
		}
		
		// Refreshes m_oSmartcard from the repository on every query, before the state check, so
		// the field is replaced even when that check then fails.
		m_oSmartcard = m_oGlobalRepository.getISmartcard();
		// 50 : connected state
		if (getState() != 50) {
			throw new STIllegarStateException("***** component state is not connected !!");
		} else if (m_oSmartcard == null) {
			throw new STIllegarSmartCardException("***** smartcard is not available !!");
		}

		// Last check; if it throws STIllegarCompPermissionException the callers report
		// ERROR_COMPONENT_PERMISSION_FAIL, and any exception the catch chain does not name becomes
		// ERROR_UNKNOWN.
		m_oGlobalRepository.checkPermissionComponents(getCompID());
	}

}

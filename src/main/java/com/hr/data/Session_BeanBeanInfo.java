/*
 * Describes Session_Bean to the java.beans Introspector by naming 28 of its properties together
 * with their getter and setter methods, and offers icons for the bean. getPropertyDescriptors
 * builds every descriptor afresh on each call. getIcon loads an image only when the matching
 * filename field is non-null; while all four stay null it returns null for every kind.
 */
package com.hr.data;

import java.awt.Image;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class Session_BeanBeanInfo extends SimpleBeanInfo
{ Class beanClass = new com.hr.data.Session_Bean().getClass();
  /**
   * Icon resource names, null unless code in the package sets them; getIcon hands them to
   * SimpleBeanInfo.loadImage, which resolves them relative to this class.
   */
  String iconColor16x16Filename ;
  String iconColor32x32Filename ;
  String iconMono16x16Filename ;
  String iconMono32x32Filename ;
  /**
   * Each PropertyDescriptor constructor looks up the named getter and setter on beanClass and
   * throws IntrospectionException when either is absent or their types disagree, so renaming one
   * Session_Bean accessor without updating its string here fails the whole method. The catch then
   * prints the trace and returns null, which the Introspector treats as having no explicit
   * descriptors, and it falls back to plain reflection over the bean's methods.
   */
  public PropertyDescriptor[] getPropertyDescriptors()
  { try{ PropertyDescriptor _cnname_Sess= new PropertyDescriptor ( "cnname_Sess", beanClass, "getCnname_Sess", "setCnname_Sess" );
          PropertyDescriptor _curOwnerID= new PropertyDescriptor ( "curOwnerID", beanClass, "getCurOwnerID", "setCurOwnerID" );
          PropertyDescriptor _current_Sess= new PropertyDescriptor ( "current_Sess", beanClass, "getCurrent_Sess", "setCurrent_Sess" );
          PropertyDescriptor _currentClassID_Sess= new PropertyDescriptor ( "currentClassID_Sess", beanClass, "getCurrentClassID_Sess", "setCurrentClassID_Sess" );
          PropertyDescriptor _currentDocReadonly_Sess= new PropertyDescriptor ( "currentDocReadonly_Sess", beanClass, "getCurrentDocReadonly_Sess", "setCurrentDocReadonly_Sess" );
          PropertyDescriptor _currentFormID_Sess= new PropertyDescriptor ( "currentFormID_Sess", beanClass, "getCurrentFormID_Sess", "setCurrentFormID_Sess" );
          PropertyDescriptor _currentFtpUrl_Sess= new PropertyDescriptor ( "currentFtpUrl_Sess", beanClass, "getCurrentFtpUrl_Sess", "setCurrentFtpUrl_Sess" );
          PropertyDescriptor _currentItemID_Sess= new PropertyDescriptor ( "currentItemID_Sess", beanClass, "getCurrentItemID_Sess", "setCurrentItemID_Sess" );
          PropertyDescriptor _currentListID_Sess= new PropertyDescriptor ( "currentListID_Sess", beanClass, "getCurrentListID_Sess", "setCurrentListID_Sess" );
          PropertyDescriptor _currentManagerID_Sess= new PropertyDescriptor ( "currentManagerID_Sess", beanClass, "getCurrentManagerID_Sess", "setCurrentManagerID_Sess" );
          PropertyDescriptor _currentRoleID_Sess= new PropertyDescriptor ( "currentRoleID_Sess", beanClass, "getCurrentRoleID_Sess", "setCurrentRoleID_Sess" );
          PropertyDescriptor _currentServiceID_Sess= new PropertyDescriptor ( "currentServiceID_Sess", beanClass, "getCurrentServiceID_Sess", "setCurrentServiceID_Sess" );
          PropertyDescriptor _currentSortnum_Sess= new PropertyDescriptor ( "currentSortnum_Sess", beanClass, "getCurrentSortnum_Sess", "setCurrentSortnum_Sess" );
          PropertyDescriptor _currentStatus_Sess= new PropertyDescriptor ( "currentStatus_Sess", beanClass, "getCurrentStatus_Sess", "setCurrentStatus_Sess" );
          PropertyDescriptor _currentStep_Sess= new PropertyDescriptor ( "currentStep_Sess", beanClass, "getCurrentStep_Sess", "setCurrentStep_Sess" );
          PropertyDescriptor _currentTaskID_Sess= new PropertyDescriptor ( "currentTaskID_Sess", beanClass, "getCurrentTaskID_Sess", "setCurrentTaskID_Sess" );
          PropertyDescriptor _currentWorkflowID_Sess= new PropertyDescriptor ( "currentWorkflowID_Sess", beanClass, "getCurrentWorkflowID_Sess", "setCurrentWorkflowID_Sess" );
          PropertyDescriptor _deptId_Sess= new PropertyDescriptor ( "deptId_Sess", beanClass, "getDeptId_Sess", "setDeptId_Sess" );
          PropertyDescriptor _historyYear_Sess= new PropertyDescriptor ( "historyYear_Sess", beanClass, "getHistoryYear_Sess", "setHistoryYear_Sess" );
          PropertyDescriptor _infoSign= new PropertyDescriptor ( "infoSign", beanClass, "getInfoSign", "setInfoSign" );
          PropertyDescriptor _rootHttpPath_Sess= new PropertyDescriptor ( "rootHttpPath_Sess", beanClass, "getRootHttpPath_Sess", "setRootHttpPath_Sess" );
          PropertyDescriptor _rootRealPath_Sess= new PropertyDescriptor ( "rootRealPath_Sess", beanClass, "getRootRealPath_Sess", "setRootRealPath_Sess" );
          PropertyDescriptor _todoTasks_Sess= new PropertyDescriptor ( "todoTasks_Sess", beanClass, "getTodoTasks_Sess", "setTodoTasks_Sess" );
          PropertyDescriptor _todoWorkflows_Sess= new PropertyDescriptor ( "todoWorkflows_Sess", beanClass, "getTodoWorkflows_Sess", "setTodoWorkflows_Sess" );
          PropertyDescriptor _userfromwhere_Sess= new PropertyDescriptor ( "userfromwhere_Sess", beanClass, "getUserfromwhere_Sess", "setUserfromwhere_Sess" );
          PropertyDescriptor _userid_Sess= new PropertyDescriptor ( "userid_Sess", beanClass, "getUserid_Sess", "setUserid_Sess" );
          PropertyDescriptor _username_Sess= new PropertyDescriptor ( "username_Sess", beanClass, "getUsername_Sess", "setUsername_Sess" );
          PropertyDescriptor _workFlowType_Sess= new PropertyDescriptor ( "workFlowType_Sess", beanClass, "getWorkFlowType_Sess", "setWorkFlowType_Sess" );
          // Only these 28 descriptors are returned, so userpwd_Sess, pri_Sess, dwmc_Sess,
          // notes_user_Sess, num_sort_Sess, dwh_sess and the Properties accessors are not
          // reachable through this BeanInfo by introspection-driven code.
          return new PropertyDescriptor[] 
               { _cnname_Sess, _curOwnerID, _current_Sess, _currentClassID_Sess, _currentDocReadonly_Sess,_currentFormID_Sess
               , _currentFtpUrl_Sess, _currentItemID_Sess, _currentListID_Sess, _currentManagerID_Sess, _currentRoleID_Sess
               , _currentServiceID_Sess, _currentSortnum_Sess, _currentStatus_Sess, _currentStep_Sess, _currentTaskID_Sess 
               , _currentWorkflowID_Sess, _deptId_Sess, _historyYear_Sess, _infoSign, _rootHttpPath_Sess 
               , _rootRealPath_Sess, _todoTasks_Sess, _todoWorkflows_Sess, _userfromwhere_Sess, _userid_Sess
                , _username_Sess, _workFlowType_Sess};}
  catch(IntrospectionException ex)
  { ex.printStackTrace();return null;}
}
  /**
   * Maps each of the four SimpleBeanInfo icon kinds to its own filename field, e.g.
   * ICON_COLOR_32x32 uses iconColor32x32Filename; a null filename, or any other iconKind value,
   * yields null, meaning no icon.
   */
  public Image getIcon(int iconKind)
  { switch ( iconKind ) 
    {case ICON_COLOR_16x16: return iconColor16x16Filename != null ? loadImage( iconColor16x16Filename ) : null;
     case ICON_COLOR_32x32: return iconColor32x32Filename != null ? loadImage( iconColor32x32Filename ) : null;
     case ICON_MONO_16x16: return iconMono16x16Filename != null ? loadImage( iconMono16x16Filename ) : null;
     case ICON_MONO_32x32: return iconMono32x32Filename != null ? loadImage( iconMono32x32Filename ) : null;
    }
    return null;
  }
}

package com.hr.email;

/**
 * Sending reports failure by returning false, while the read methods throw.
 */
public interface MailBox {
      /**
       * 发送电子邮件
       * @param mailbean 电子邮件Bean
       * @return 是否发送成功
       */
      public boolean sendEmail(MailBean mailbean);
      /**
       * 读取邮件信息
       * @param index 邮件邮件号
       * @param foldName 文件夹名称
       * @return 返回邮件信息
       */
      public MailBean getEmail(int index,String foldName,String fileName) throws Exception; 
      
      public MailBean[] getEmail(String folderStr) throws Exception;    
      
      /**
       * 读取邮件信息
       * @param start 开始邮件号
       * @param end 结束邮邮件号
       * @param folderStr 文件夹名称
       * @return  返回邮件信息列表
       */
      public MailBean[] getEmail(int start,int end,String folderStr) throws Exception;  
      
      /**
       * 删除电子邮件
       * @param messageID 邮件编号
       * @return 是否设置成功
       */
      public boolean deleteEmail(String messageID,String folder);
      
      /**
       * 移动电子邮件
       * @param messageID 邮件编号
       * @return 是否设置成功
       */
      public boolean moveEmail(String messageID,String folder,String forder);
}

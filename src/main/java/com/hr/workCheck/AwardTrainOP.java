/*
 * Holds the workflow ids for award (12) and training (11) as static fields.
 */
package com.hr.workCheck;

//奖励/培训和绩效表的单独处理
public class AwardTrainOP {
  public static int AwardWorkFlowId = 12;
  public static int TrainWorkFlowId = 11;
  public AwardTrainOP() {

  }

  public static void main(String[] args) {
    AwardTrainOP awardtrainop = new AwardTrainOP();
  }


}

/*
 * Data holder for one riddle: id, category, title, subject, answer and an int type, each with a
 * getter and setter, plus constructors for the common field sets.
 */
package riddle;

public class Riddle {

  /**
   * RiddleLoader assigns these: TYPE_TWO is 1 and TYPE_ONE is 2.
   */
  public static final int TYPE_TWO = 1;
  public static final int TYPE_ONE = 2;

  private String id = null;

  private String category = null;

  private String title = null;

  private String subject = null;

  private String answer = null;

  /**
   * Stays 0 if setType is never called, which matches neither TYPE_ constant; parseRiddlesAsset
   * leaves it at 0.
   */
  private int type;

  public Riddle() {
  }

  public String getAnswer() {
    return this.answer;
  }

  public String getCategory() {
    return this.category;
  }

  public String getSubject() {
    return this.subject;
  }

  public String getId() {
    return this.id;
  }

  public String getTitle() {
    return this.title;
  }

  public int getType() {
    return type;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setType(int type) {
    this.type = type;
  }

  public Riddle(String id, String title, String answer) {
    this.id = id;
    this.title = title;
    this.answer = answer;
  }

  public Riddle(String id, String category, String title, String answer) {
    this.id = id;
    this.category = category;
    this.title = title;
    this.answer = answer;
  }

}

/*
 * Central holder of the settings the app reads by class name: four integer request codes, the
 * OAuth scope list and script identifier used when authorizing and calling the Apps Script
 * Execution API, a lookup that picks that API's root URL from a system property, and a table of
 * fourteen ready-made form layouts. Each layout after the table's empty first slot is a JSON array
 * text whose objects share the same six keys, one object per question, so every layout can be read
 * with one item shape. Beyond the static fields set when the class loads, no state is kept, and no
 * call order is required.
 */
package basic.guru.gforms;

import com.google.api.services.script.Script;

/**
 * This class holds static constants, one static template table and the script server setting. Its
 * members are reached through the class name, and nothing here needs an instance.
 */
public class AppConstants {

    /**
     * Request codes 1000 through 1003 are distinct, consecutive int values, one per field in this
     * block. Each is a static final int set from a literal, so Java treats it as a compile-time
     * constant and copies the number into every class that uses it. Changing a value here
     * therefore only reaches those classes once they are compiled again. A new code should take a
     * value outside 1000–1003 so that no two requests share a number.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    public static final int REQUEST_AUTHORIZATION = 1001;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    public static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    /**
     * Three OAuth scope strings, for Drive, Forms and Apps Script, asked for as one set. The final
     * modifier fixes only the array reference, not its slots. The strings carry no ordering
     * meaning of their own, so their order here matters only to code that reads them by position.
     */
    public static final String[] SCOPES = { "https://www.googleapis.com/auth/drive",
                                            "https://www.googleapis.com/auth/forms",
                                            "https://www.googleapis.com/auth/script.scriptapp" };
    /**
     * Script identifier held as a compile-time String constant. As with the request codes, its
     * literal is inlined into each class that reads it, so a new value here takes effect in those
     * classes only after they are recompiled.
     */
    public static final String currentAPIId = "YOUR_SCRIPT_ID";

    /**
     * The root URL of the Apps Script Execution API that every Script client calls. The system
     * property "gforms.scriptRootUrl" points the app at another server that answers the same
     * calls; without it the Google one is used.
     */
    public static String scriptRootUrl() {
        // The property is read on every call and never cached, so setting or clearing it with
        // System.setProperty while the app runs changes what later calls return. The default is
        // used only when the property is absent. A property set to an empty string is returned as
        // it stands rather than replaced by the default. Under a security manager that forbids
        // reading properties, System.getProperty throws a SecurityException instead of falling
        // back. For example, starting the JVM with -Dgforms.scriptRootUrl set makes this return
        // that value, and starting without it returns Script.DEFAULT_ROOT_URL.
        return System.getProperty("gforms.scriptRootUrl", Script.DEFAULT_ROOT_URL);
    }

    /**
     * Index 0 holds an empty string, so layouts are numbered from 1: templates[1] is the job
     * application and templates[14] the event RSVP, which gives a length of 15. Every other slot
     * is a JSON array of objects with itemTitle, itemType, itemDescription, itemOption1,
     * itemOption2 and isRequired. itemOption2 is non-empty only in items whose itemType is 6.
     * Split entries are joined from literals at compile time. Their extra spaces, including those
     * before the opening bracket in slots 2, 6 and 12, fall between JSON tokens, so a JSON parser
     * skips them. Spaces inside quoted text, such as "Email ", are kept as written.
     */
    public static String[] templates = { "",

            /*Template #1 - Job Application
            ------------------------------------------------------------------------*/
            "[{\"itemTitle\":\"Name\",\"itemType\":0,\"itemDescription\":\"First and last name\",\"itemOption1\":[],\"itemOption2\":[],\"isRequired\":true},{\"itemTitle\":\"Email\",\"itemType\":0,\"itemDescription\":\"\",\"itemOption1\":[],\"itemOption2\":[],\"isRequired\":true},{\"itemTitle\":\"Phone number\",\"itemType\":0,\"itemDescription\":\"\",\"itemOption1\":[],\"itemOption2\":[],\"isRequired\":true},{\"itemTitle\":\"Which position(s) are you interested in?\",\"itemType\":3,\"itemDescription\":\"\",\"itemOption1\":[\"Position 1\",\"Position 2\",\"Position 3\"],\"itemOption2\":[],\"isRequired\":false},{\"itemTitle\":\"Qualification Details\",\"itemType\":3,\"itemDescription\":\"\",\"itemOption1\":[\"Bachelor Degree\",\"Master Degree \",\"Ph.D\"],\"itemOption2\":[],\"isRequired\":true},{\"itemTitle\":\"Submit your cover letter or resume\",\"itemType\":1,\"itemDescription\":\"\",\"itemOption1\":[],\"itemOption2\":[],\"isRequired\":false} ]",

            /*Template #2 - Contact Info
            ------------------------------------------------------------------------*/
            " [    {" +
            "        \"itemTitle\":\"Name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Email\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Address\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Phone number\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Comments\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #3 - Event Registration
            ------------------------------------------------------------------------*/
            "[" +
            "    {" +
            "        \"itemTitle\":\"Name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Email\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Organization\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What days will you attend?\"," +
            "            \"itemType\":3," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Day 1\",\"Day 2\",\"Day 3\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Dietary restrictions\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"None\",\"Vegetarian\",\"Vegan\",\"Kosher\",\"Gluten-free\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"I understand that I will have to pay $$ upon arrival\"," +
            "            \"itemType\":3," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Yes\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }]",

            /*Template #4 - Evaluation
            ------------------------------------------------------------------------*/
            "[" +
            "    {" +
            "        \"itemTitle\":\"How satisfied were you with the event?\"," +
            "            \"itemType\":5," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Not very\",\"Very much\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"How relevant and helpful do you think it was for your job?\"," +
            "            \"itemType\":5," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"1\",\"5\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What were your key take aways from this event?\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"How satisfied were you with the logistics?\"," +
            "            \"itemType\":6," +
            "            \"itemDescription\":\"1 = Very disatisfied   5 = Very satisfied\"," +
            "            \"itemOption1\":[\"Accommodation\",\"Welcome kit\",\"Communication emails\",\"Transportation\",\"Welcome activity\",\"Venue\",\"Activities\",\"Closing ceremony\"]," +
            "        \"itemOption2\":[\"1\",\"2\",\"3\",\"4\",\"5\",\"N/A\"]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Additional feedback on logistics\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"How satisfied were you with the session content?\"," +
            "            \"itemType\":5," +
            "            \"itemDescription\":\"Both presented and pre-read material\"," +
            "            \"itemOption1\":[\"1\",\"5\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Any additional comments regarding the sessions or overall agenda?\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Any overall feedback for the event?\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Name (optional)\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #5 - Order Form
            ------------------------------------------------------------------------*/
            "[" +
            "    {" +
            "        \"itemTitle\":\"Are you a new or existing customer?\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"I am a new customer\",\"I am an existing customer\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What is the item you would like to order?\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"Please enter the product number\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What color(s) would you like to order?\"," +
            "            \"itemType\":3," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"color 1\",\"color 2\",\"color 3\",\"color 4\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Your name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Phone number\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"E-mail\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Preferred contact method\"," +
            "            \"itemType\":3," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Phone\",\"E-mail\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Questions and comments\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #6 - Leave request
            ------------------------------------------------------------------------*/
            "       [    {" +
            "        \"itemTitle\":\"Name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Leave date(s)\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"AM/PM/All day\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"AM\",\"PM\",\"Full day\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Type of leave\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"Description if needed. Fusce dapibus, tellus ac cursus commodo, tortor mauris condimentum.\"," +
            "            \"itemOption1\":[\"Sick leave (Illness or Injury)\",\"Bereavement leave (Immediate Family)\",\"Bereavement leave (Other)\",\"Personal leave\",\"Jury duty or legal leave\",\"Emergency leave\",\"Temporary leave\",\"Leave without pay\",\"Other\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Reason for leave\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #7 - Maintenance request
            ------------------------------------------------------------------------*/
            "[    {" +
            "        \"itemTitle\":\"Name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Email address\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"problem Summary\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Location of problem\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Type\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Plumbing\",\"Lighting\",\"Heat/AC\",\"Pests\",\"Security\",\"Noise\",\"Other\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Priority\"," +
            "            \"itemType\":5," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"1\",\"5\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Due date\"," +
            "            \"itemType\":7," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"More details\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #8 - Feedback (Comments, Questions, Bug)
            ------------------------------------------------------------------------*/
            "[    {" +
            "        \"itemTitle\":\"Feedback Type\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Comments\",\"Questions\",\"Bug Reports\",\"Feature Request\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Feedback\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Suggestions for improvement\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Email\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #9 - Daily Class Quiz
            ------------------------------------------------------------------------*/
            "[    {" +
            "        \"itemTitle\":\"Name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Email \"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What's one important thing you learned in class today?\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Did you feel prepared for today's lesson?  Why or why not?\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What would help make today's lesson more effective?\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #10 - Quiz Question
            ------------------------------------------------------------------------*/
            "[    {" +
            "        \"itemTitle\":\"Name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Email \"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Your first question?\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Option 1\",\"Option 2\",\"Option 3\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Your second question?\"," +
            "            \"itemType\":3," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Option 1\",\"Correct answer\",\"Option 3\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Your third question?\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }]",

            /*Template #11 - Evaluation of Courses
            ------------------------------------------------------------------------*/
            "[    {" +
            "        \"itemTitle\":\"Class name\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Instructor\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Level of effort\"," +
            "            \"itemType\":6," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Level of effort you put into the course\"]," +
            "        \"itemOption2\":[\"Poor\",\"Fair\",\"Satisfactory\",\"Very good\",\"Excellent\"]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Contribution to learning\"," +
            "            \"itemType\":6," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Level of skill/knowledge at start of course\",\"Level of skill/knowledge at end of course\",\"Level of skill/knowledge required to complete the course\",\"Contribution of course to your skill/knowledge\"]," +
            "        \"itemOption2\":[\"Poor\",\"Fair\",\"Satisfactory\",\"Very good\",\"Excellent\"]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Skill and responsiveness of the instructor\"," +
            "            \"itemType\":6," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Instructor was an effective lecturer/demonstrator\",\"Presentations were clear and organized\",\"Instructor stimulated student interest\",\"Instructor effectively used time during class periods\",\"Instructor was available and helpful\",\"Grading was prompt and had useful feedback\"]," +
            "        \"itemOption2\":[\"Strongly disagree\",\"Disagree\",\"Neutral\",\"Agree\",\"Strongly agree\"]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What aspects of this course were most useful or valuable?\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"How would you improve this course?\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Why did you choose this course?\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Degree requirement\",\"Time offered\",\"Interest\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #12 - Multiple Choice Form
            ------------------------------------------------------------------------*/
            "        [    {" +
            "        \"itemTitle\":\"Question 1\"," +
            "            \"itemType\":4," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Option 1\",\"option2\",\"option3\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Question 2\"," +
            "            \"itemType\":4," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Option 1\",\"option2\",\"option3\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Question 3\"," +
            "            \"itemType\":4," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Option 1\",\"option2\",\"option3\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Question 4\"," +
            "            \"itemType\":4," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Option 1\",\"option2\",\"option3\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #13 - RSVP
            ------------------------------------------------------------------------*/
            "[    {" +
            "        \"itemTitle\":\"Will you attend the meeting?\"," +
            "            \"itemType\":3," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Yes, I will attend\",\"No, I Won't attend\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"How many of you will come?\"," +
            "            \"itemType\":0," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"When will you arrive?\"," +
            "            \"itemType\":7," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"At what time?\"," +
            "            \"itemType\":8," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]",

            /*Template #14 - Event RSVP
            ------------------------------------------------------------------------*/
            "[    {" +
            "        \"itemTitle\":\"Can you attend?\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Yes,  I'll be there\",\"Sorry, can't make it\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":true" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"What are the names of people attending?\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"How did you hear about this event?\"," +
            "            \"itemType\":2," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[\"Website\",\"Friend\",\"Newsletter\",\"Advertisement\"]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }," +
            "    {" +
            "        \"itemTitle\":\"Comments and/or questions\"," +
            "            \"itemType\":1," +
            "            \"itemDescription\":\"\"," +
            "            \"itemOption1\":[]," +
            "        \"itemOption2\":[]," +
            "        \"isRequired\":false" +
            "    }]"
    };
}

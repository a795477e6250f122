/*
 * Shows an About Us screen with six text rows, each of which opens another screen when tapped.
 * onCreate sets the layout, then the toolbar, then looks up the rows, then makes this activity
 * their shared click listener. Listeners must be attached after the lookup, because the fields are
 * null until initialize runs. Five rows start Web with an integer "webValue" extra that differs
 * per row, and the remaining row starts AppIntro.
 */
package app.post.mstoo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.post.mstoo.R;
import app.post.mstoo.utils.Common;

public class AboutUs extends BaseActivity implements View.OnClickListener {

    private TextView tv_faq, tv_terms, tv_about, tv_privacy, tv_how_it_works, tv_how_payment_works;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setToolbar();
        initialize();
        implementListeners();
    }

    void setToolbar(){
        Common.set_toolbar_with_home("About Us",mContext,findViewById(R.id.toolbar),true,false);
    }

    void initialize(){
        tv_faq = findViewById(R.id.tv_faq);
        tv_terms = findViewById(R.id.tv_terms);
        tv_about = findViewById(R.id.tv_about);
        tv_privacy = findViewById(R.id.tv_privacy);
        tv_how_it_works = findViewById(R.id.tv_how_it_works);
        tv_how_payment_works = findViewById(R.id.tv_how_payment_works);
    }

    void implementListeners(){
        tv_faq.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_terms.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
        tv_how_it_works.setOnClickListener(this);
        tv_how_payment_works.setOnClickListener(this);
    }

    /**
     * Chooses the target from the tapped view's id. A view with any other id falls through the
     * switch, and nothing starts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_faq:
                startActivity(new Intent(mContext, Web.class).putExtra("webValue",4));
                break;
            case R.id.tv_about:
                startActivity(new Intent(mContext, Web.class).putExtra("webValue",1));
                break;
            case R.id.tv_terms:
                startActivity(new Intent(mContext, Web.class).putExtra("webValue",3));
                break;
            case R.id.tv_privacy:
                startActivity(new Intent(mContext, Web.class).putExtra("webValue",2));
                break;
            case R.id.tv_how_it_works:
                // This is the only row that does not go to Web, and its intent carries no extra.
                startActivity(new Intent(mContext, AppIntro.class));
                break;
            case R.id.tv_how_payment_works:
                startActivity(new Intent(mContext, Web.class).putExtra("webValue",5));
                break;
        }
    }
}
